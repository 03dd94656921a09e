package com.quamedex.autologin.func.help.ingame;

import android.os.CountDownTimer;

import com.quamedex.autologin.common.ext.AppLogger;
import com.quamedex.autologin.common.tracking.EventTracker;
import com.quamedex.autologin.func.vpn.vo.VPNProxyType;
import com.quamedex.shadow.api.lib.GameInfoVO;

import java.util.Map;

/**
 * 浮窗倒计时，每300毫秒推送剩余时间，结束时上报事件
 *
 */
public final class HelperCountdownTimer extends CountDownTimer {

    public final GameAssistVM viewModel;

    public HelperCountdownTimer(GameAssistVM viewModel, long millisInFuture) {
        super(millisInFuture, 300L);
        this.viewModel = viewModel;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        viewModel.state.postValue(new RunningState(millisUntilFinished));
    }

    @Override
    public void onFinish() {
        AppLogger.INSTANCE.t("ohelper").e("号主协助, 浮窗倒计时结束");
        VPNProxyType vpnProxyType = viewModel.currentProxyType();
        Map<String, Object> properties = null;
        final GameInfoVO gameInfoVO = vpnProxyType != null ? vpnProxyType.getGameInfoVO() : null;
        if (gameInfoVO != null) {
            properties = gameInfoVO.toEventProperties();
        }
        EventTracker.track("","", null, 0L, null, properties, null, 92);
        viewModel.state.postValue(FinishEvent.INSTANCE);
    }
}
