/*
 * Receives quick-login events through a broadcast receiver tied to one activity; each event
 * arrives as a serialized "event" extra. A Switch13to14 event is logged and tracked. Then, if its
 * change data is not empty, it is passed to realChangeTo14Login on the activity's lifecycle scope.
 * A SwitchAccountFailToFront event is passed to QuamedexGameClient.bringAppToFront in the same
 * way. The constructor state is forwarded unchanged to both calls, so each receiver serves exactly
 * one login's data.
 */
package com.quamedex.autologin.thirdsdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.tracking.EventTracker
import com.quamedex.autologin.core.strategy.QuickLoginEvent
import com.quamedex.autologin.thirdsdk.vo.AutoLoginDataVO
import com.quamedex.autologin.thirdsdk.vo.QuickInfoVO
import com.quamedex.shadow.api.lib.GameInfoVO
import kotlinx.coroutines.launch

internal class ChangeLoginTypeReceiver(
    private val fragmentActivity: FragmentActivity,
    private val gameInfoVO: GameInfoVO,
    private val data: AutoLoginDataVO,
    private val quickInfoVO: QuickInfoVO,
) : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        // If the extra is missing or has another type, this yields null. Null falls into the else
        // branch and only the success log runs.
        val quickLoginEvent = intent.getSerializableExtra("event") as? QuickLoginEvent
        // runCatching only covers the synchronous part. Exceptions thrown later inside the
        // launched coroutines are not caught or logged here.
        runCatching {
            when (quickLoginEvent) {
                is QuickLoginEvent.Switch13to14 -> {
                    AppLogger.i("收到1.3切1.4消息: ${quickLoginEvent.changeData} at $fragmentActivity")
                    EventTracker.track(
                        source = quickLoginEvent.source,
                        eventName = "收到1.3切1.4消息",
                        eventDesc =
                            "切换方式: " +
                                "quickType=${quickLoginEvent.changeData["quick_type"]}," +
                                "quickTypeSub=${quickLoginEvent.changeData["quick_type_sub"]}",
                        properties = gameInfoVO.toEventProperties(),
                    )

                    // Tracking has already happened by this point. Because runCatching is inline,
                    // this return leaves onReceive itself, so neither onFailure nor onSuccess logs
                    // anything.
                    if (quickLoginEvent.changeData.isEmpty()) {
                        return
                    }
                    // lifecycleScope cancels this work if the activity is destroyed. onReceive
                    // returns without waiting for it.
                    fragmentActivity.lifecycleScope.launch {
                        realChangeTo14Login(fragmentActivity, quickLoginEvent, data, quickInfoVO, gameInfoVO)
                    }
                }
                is QuickLoginEvent.SwitchAccountFailToFront -> {
                    fragmentActivity.lifecycleScope.launch {
                        QuamedexGameClient.bringAppToFront(quickLoginEvent, fragmentActivity, data, quickInfoVO, gameInfoVO)
                    }
                }
                else -> Unit
            }
        }.onFailure { tr ->
            AppLogger.e(tr, "处理上号方式切换事件 $quickLoginEvent 发生异常")
        }.onSuccess {
            AppLogger.i("成功监听上号方式切换消息 $quickLoginEvent at $fragmentActivity")
        }
    }
}
