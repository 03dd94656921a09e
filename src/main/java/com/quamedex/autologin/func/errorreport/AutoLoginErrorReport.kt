/*
 * Posts report events to the backup server in a coroutine on GlobalScope: start sends event 1000
 * with sub-event 0, and error sends event 1001 with the caller's sub-code after a one-second
 * delay, each carrying the unlock code.
 */
package com.quamedex.autologin.func.errorreport

import com.quamedex.autologin.common.ext.launch
import com.quamedex.autologin.core.arch.QLViewModel
import com.quamedex.autologin.func.sba.BackupServerApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay

object AutoLoginErrorReport {

    fun error(eventSub: Int, unlockCode: String) {
        launch(GlobalScope) {
            // Wait a second before sending the error event
            delay(1000)
            val params = mapOf(
                "event" to "1001",
                "event_sub" to eventSub.toString(),
                "unlock_code" to unlockCode
            )
            // The report's result is never read, so nothing returns to the caller of error or
            // start.
            QLViewModel.suspendSafeCall {
                BackupServerApi.service.report(params)
            }
        }
    }

    fun start(unlockCode: String) {
        launch(GlobalScope) {
            val params = mapOf(
                "event" to "1000",
                "event_sub" to "0",
                "unlock_code" to unlockCode
            )
            QLViewModel.suspendSafeCall {
                BackupServerApi.service.report(params)
            }
        }
    }
}
