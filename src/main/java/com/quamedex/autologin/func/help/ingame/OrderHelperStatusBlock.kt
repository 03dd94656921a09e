package com.quamedex.autologin.func.help.ingame

import android.app.Activity
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.core.arch.QLViewModel
import com.quamedex.autologin.core.utils.ws.WSHelperTask
import com.quamedex.autologin.core.utils.ws.vo.WSHelperSendVO
import com.quamedex.autologin.func.help.OrderHelperApi
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope

/** A failed status check of the in-game assist is logged; the screen stays as it is. */
internal object OrderStatusErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        AppLogger.t("ohelper").e(exception, "号主协助状态查询失败")
    }
}

/**
 * One status check of the in-game assist: once the server has the assist, the floating progress
 * and its countdown start and the websocket reports the owner's progress. True when done.
 */
internal fun getOrderHelperStatusBlock(vm: GameAssistVM, activity: Activity): suspend CoroutineScope.() -> Boolean = {
    val gameInfo = vm.currentProxyType()?.gameInfoVO
    val response = QLViewModel.suspendSafeCall {
        OrderHelperApi.service.getOrderHelperStatus(
            mapOf("order_id" to gameInfo?.orderId.orEmpty(), "auth_help_version" to OrderHelperApi.AUTH_HELP_VERSION, "type" to 1)
        )
    }
    val status = response.data
    if (!response.isSuccess || status == null || gameInfo == null) {
        false
    } else {
        val seconds = (status.helperNoShowTime ?: 0).takeIf { it > 0 } ?: (status.helperConfigNoShow ?: 120)
        vm.statusLiveData.postValue(ShowOrderHelperEvent("号主协助中，请不要退出游戏", seconds * 1000L))
        vm.countDownTimer?.cancel()
        vm.countDownTimer = HelperCountdownTimer(vm, seconds * 1000L).start()
        vm.wsHelper?.stop()
        vm.wsHelper = WSHelperTask().apply {
            tag = "ws-ingame"
            action = "order_helper"
            timeout = 2000L
            sendVO = WSHelperSendVO().apply {
                action = "order_helper"
                uncode = gameInfo.unlockCode
                order_id = gameInfo.orderId
                userid = gameInfo.jkxUserId
            }
            callback = SocketConnectInitLambda(vm)
        }.start()
        true
    }
}
