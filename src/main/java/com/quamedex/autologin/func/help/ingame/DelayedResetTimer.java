package com.quamedex.autologin.func.help.ingame;

import android.os.CountDownTimer;

/**
 * Posts the wait state once the countdown finishes.
 *
 */
public final class DelayedResetTimer extends CountDownTimer {

    public final GameAssistVM viewModel;

    public DelayedResetTimer(GameAssistVM viewModel, long millsInFuture) {
        super(millsInFuture, 3000L);
        this.viewModel = viewModel;
    }

    @Override
    public void onTick(long mills) { }

    @Override
    public void onFinish() {
        viewModel.state.postValue(HelpWaitState.INSTANCE);
    }
}
