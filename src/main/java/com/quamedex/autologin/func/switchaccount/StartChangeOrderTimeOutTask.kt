/*
 * Waits changeOrderTimeout seconds (converted to milliseconds for delay), logs, then runs
 * callback; cancelling the coroutine skips the callback.
 */
package com.quamedex.autologin.func.switchaccount

import com.quamedex.autologin.common.ext.AppLogger
import kotlinx.coroutines.delay

internal suspend fun SwitchOrderViewModel.startChangeOrderTimeOutTask(callback: () -> Unit) {
    delay(changeOrderTimeout * 1000L)
    AppLogger.i("触发上号超时任务")
    callback()
}
