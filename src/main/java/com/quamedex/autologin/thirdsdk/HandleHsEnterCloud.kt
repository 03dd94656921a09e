/*
 * Starts a login through a second cloud route. It follows the same pattern as handleHm but has no
 * permission step. invoke sets the LoginSession flags and start time, then dispatches on the
 * sub-type: the five listed values go to autoLoginAcquireTokenBy1_3, and "account" goes to
 * autoLoginByHSCloud. Both calls receive deferredResult as onEvent. Implementing () -> Unit lets
 * an instance be passed or called wherever a no-argument task is expected.
 */
package com.quamedex.autologin.thirdsdk

import androidx.fragment.app.FragmentActivity
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.ext.normalizeSource
import com.quamedex.autologin.common.utils.LoginSession
import com.quamedex.autologin.thirdsdk.vo.AutoLoginDataVO
import com.quamedex.autologin.thirdsdk.vo.QuickInfoVO
import com.quamedex.shadow.api.lib.AutoLoginType
import com.quamedex.shadow.api.lib.GameInfoVO
import kotlinx.coroutines.CompletableDeferred

/**
 * 火山云上号，未知的上号方式直接以 null 结束
 */
internal class HandleHsEnterCloud(
    private val quickTypeSub: String?,
    private val quickInfoVO: QuickInfoVO,
    private val quickTypeName: String,
    private val fragmentActivity: FragmentActivity,
    private val dataVO: AutoLoginDataVO,
    private val gameInfoVO: GameInfoVO,
    private val source: String,
    private val deferredResult: CompletableDeferred<AutoLoginType?>,
) : () -> Unit {
    override fun invoke() {
        LoginSession.isLoggingIn = true
        LoginSession.loginStartTime = System.currentTimeMillis()
        // The constructor's quickTypeSub overrides the one in quickInfoVO. If both are null, the
        // else branch is taken.
        when (quickTypeSub ?: quickInfoVO.quickTypeSub) {
            in listOf("qrcode", "sms", "library3", "cloudqq", "cloudall") -> {
                AppLogger.i("[$quickTypeName] 火山云 1.3 写库上号")
                QuamedexGameClient.autoLoginAcquireTokenBy1_3(
                    fragmentActivity,
                    dataVO,
                    quickInfoVO,
                    gameInfoVO,
                    normalizeSource(source),
                    quickTypeName,
                    onEvent = deferredResult,
                )
            }

            "account" -> {
                AppLogger.i("[$quickTypeName] 火山云 登录态上号")
                QuamedexGameClient.autoLoginByHSCloud(
                    dataVO,
                    quickInfoVO,
                    gameInfoVO,
                    normalizeSource(source),
                    quickTypeName = quickTypeName,
                    quickTypeSub = "account",
                    onEvent = deferredResult,
                )
            }

            else -> {
                // This differs from handleHm, which treats unknown values as "account". Here, for
                // example, "fast_speed" or null completes the login at once with a null result.
                deferredResult.complete(null)
            }
        }
    }
}
