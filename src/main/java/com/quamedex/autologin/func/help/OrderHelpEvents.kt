package com.quamedex.autologin.func.help

import android.app.Activity
import androidx.activity.viewModels
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.utils.ws.vo.WSOrderHelperVO
import kotlinx.coroutines.delay

/** Ends the owner-assist screen: RESULT_OK lets the login go on, RESULT_CANCELED stops it. */
internal fun OrderHelpActivity.finishWith(resultCode: Int) {
    if (isFinishing) return
    setResult(resultCode)
    finish()
}

/** The user goes on without waiting, and the server agreed. */
internal fun OrderHelpActivity.continueWithoutWaiting(): () -> Unit = { finishWith(Activity.RESULT_OK) }

internal fun OrderHelpActivity.stopWithoutWaiting(): () -> Unit = { finishWith(Activity.RESULT_CANCELED) }

/** No assist is needed: the login goes on. */
internal fun OrderHelpActivity.continueToGame(): () -> Unit = { finishWith(Activity.RESULT_OK) }

internal fun OrderHelpActivity.continueToGameAfterCaptcha(): () -> Unit = { finishWith(Activity.RESULT_OK) }

/** The detection runs on; the owner's answer comes through the websocket. */
internal fun OrderHelpActivity.keepDetecting(): () -> Unit = { AppLogger.t("ohelper").d("协助检测中") }

internal fun OrderHelpActivity.stopDetecting(): () -> Unit = { finishWith(Activity.RESULT_CANCELED) }

/** The local assist's verification: verified goes on, anything else stops. */
internal fun OrderHelpActivity.localAssistResult(): (Boolean) -> Unit =
    { verified -> finishWith(if (verified) Activity.RESULT_OK else Activity.RESULT_CANCELED) }

/**
 * While the countdown runs, asks every two seconds whether the owner has assisted (helper_status
 * 2, the login goes on) or refused (3, it stops).
 */
internal suspend fun pollOrderHelperStatus(activity: OrderHelpActivity) {
    val vm by activity.viewModels<OrderHelperVM>()
    while (!activity.isFinishing) {
        when (vm.helperStatus()?.helperStatus) {
            2 -> activity.finishWith(Activity.RESULT_OK)
            3 -> activity.finishWith(Activity.RESULT_CANCELED)
            else -> delay(2000)
        }
    }
}

/** The owner-assist messages of the websocket: 1 waiting, 2 assisted, anything else failed. */
internal fun OrderHelpActivity.orderHelperMessages(): (String) -> Unit = { json ->
    val vo = QuamedexGameCore.instance.fromJson(json, WSOrderHelperVO::class.java)
    when (vo?.status) {
        null -> Unit
        1 -> binding.tvDetectHint.text = vo.message ?: "号主正在协助，请不要退出当前页面"
        2 -> finishWith(Activity.RESULT_OK)
        else -> finishWith(Activity.RESULT_CANCELED)
    }
}
