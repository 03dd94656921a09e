/*
 * Handles each websocket message about the owner-assistance order by parsing it into
 * WSOrderHelperVO and switching on its status. Status 1 means waiting: the first such message
 * starts a DelayedResetTimer for noWaitTime seconds, or posts HelpWaitState when there is no
 * positive wait. Status 2 and every other status share vm.errorHandled, so only the first of them
 * takes effect. Status 2 cancels the countdown and posts FinishedState; any other status posts
 * HelpErrorState and ends the wait.
 */
package com.quamedex.autologin.func.help.ingame

import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.ext.toSafeInt
import com.quamedex.autologin.common.tracking.EventTracker
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.utils.ws.vo.WSOrderHelperVO

internal class SocketConnectInitLambda(private val vm: GameAssistVM) : (String) -> Unit {
    override fun invoke(json: String) {
        // A null parse result ends handling without changing any state.
        val wsOrderHelperVO = QuamedexGameCore.instance.fromJson(json, WSOrderHelperVO::class.java)
            ?: return
        val wsHelperVO = wsOrderHelperVO.data
        when (wsOrderHelperVO.status) {
            1 -> {
                if (vm.waitHandled.compareAndSet(false, true)) {
                    val intNoWaitTime =
                        wsHelperVO?.noWaitTime.toSafeInt(0)
                    if (intNoWaitTime > 0) {
                        vm.resetTimer?.cancel()
                        // Any earlier timer is cancelled first, and seconds are scaled to
                        // milliseconds, so noWaitTime 30 gives 30000L.
                        vm.resetTimer = DelayedResetTimer(vm, intNoWaitTime * 1000L).start()
                    } else {
                        vm.statusLiveData.postValue(HelpWaitState)
                    }
                }
            }

            2 -> {
                // Because errorHandled is shared with the else branch, a success arriving after an
                // error, or an error after a success, is ignored.
                if (vm.errorHandled.compareAndSet(false, true)) {
                    AppLogger.t("ohelper")
                        .d("号主协助成功，继续上号")
                    EventTracker.track(
                        "号主协助",
                        "(游戏内)协助成功，继续上号",
                        properties = vm.currentProxyType()?.gameInfoVO?.toEventProperties()
                    )
                    vm.countDownTimer?.cancel()
                    val intTotalTime =
                        wsHelperVO?.totalTime.toSafeInt(0)
                    vm.statusLiveData.postValue(FinishedState(intTotalTime, false))
                }
            }

            else -> {
                if (vm.errorHandled.compareAndSet(false, true)) {
                    AppLogger.t("ohelper")
                        .e("号主协助,订单异常${wsOrderHelperVO.status}，继续上号")
                    EventTracker.track(
                        "号主协助",
                        "(游戏内)订单异常:${wsOrderHelperVO.message}，继续上号",
                        "[${wsOrderHelperVO.status}]:${wsOrderHelperVO.message}",
                        properties = vm.currentProxyType()?.gameInfoVO?.toEventProperties()
                    )
                    // The boolean tells the error state whether vm.quickParams holds any
                    // quick-login entries.
                    vm.statusLiveData.postValue(
                        HelpErrorState(
                            wsOrderHelperVO.message ?: "未识别错误",
                            vm.quickParams.isNotEmpty()
                        )
                    )
                    vm.finishHelpWait()
                }
            }
        }
    }
}
