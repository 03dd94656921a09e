/*
 * Turns the face assistance screen's result into a code on a shared CompletableDeferred, so the
 * coroutine awaiting it can resume.
 */
package com.quamedex.autologin.thirdsdk

import android.app.Activity

import androidx.activity.result.ActivityResult
import androidx.fragment.app.FragmentActivity

import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.func.vpn.alive.AliveServiceHolder

import kotlinx.coroutines.CompletableDeferred

/** 处理人脸协助页面返回的结果。*/
internal class OrderHelpResultListener(
    private val deferredResult: CompletableDeferred<Int?>,
    private val fragmentActivity: FragmentActivity
) : (ActivityResult) -> Unit {
    override fun invoke(it: ActivityResult) {
        // Only OK, CANCELED and 100 are handled. Any other code leaves the deferred incomplete,
        // and an awaiting caller keeps waiting.
        if (it.resultCode == Activity.RESULT_OK) {
            AppLogger.t("").e("人脸协助成功，继续上号")
            deferredResult.complete(Activity.RESULT_OK)
        } else if (it.resultCode == Activity.RESULT_CANCELED) {
            AppLogger.t("").e("人脸协助失败")
            // The holder is cleared before completion, so the resumed caller already sees it
            // cleared.
            AliveServiceHolder.clearAliveHolder(fragmentActivity)
            deferredResult.complete(Activity.RESULT_CANCELED)
        } else if (it.resultCode == 100) {
            AppLogger.t("").e("")
            deferredResult.complete(100)
        }
    }
}
