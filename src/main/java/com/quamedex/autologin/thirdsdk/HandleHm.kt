/*
 * Starts a login through one cloud route, optionally after a permission check. hmCloudTask marks
 * LoginSession as logging in and records the start time. It then picks a QuamedexGameClient call
 * from the sub-type: five listed values use autoLoginAcquireTokenBy1_3, and every other value uses
 * autoLoginByHMCloud. The outcome is reported through deferredResult, which the client calls
 * receive as onEvent. This function completes deferredResult itself only when permission is
 * refused.
 */
package com.quamedex.autologin.thirdsdk

import androidx.fragment.app.FragmentActivity
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.ext.normalizeSource
import com.quamedex.autologin.common.utils.LoginSession
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.thirdsdk.vo.AutoLoginDataVO
import com.quamedex.autologin.thirdsdk.vo.QuickInfoVO
import com.quamedex.shadow.api.lib.AutoLoginType
import com.quamedex.shadow.api.lib.GameInfoVO
import kotlinx.coroutines.CompletableDeferred

/**
 * 海马云上号
 * @param checkPermission 是否检测权限
 */
internal suspend fun handleHm(
    checkPermission: Boolean,
    fragmentActivity: FragmentActivity,
    deferredResult: CompletableDeferred<AutoLoginType?>,
    quickTypeSub: String?,
    quickInfoVO: QuickInfoVO,
    quickTypeName: String,
    dataVO: AutoLoginDataVO,
    gameInfoVO: GameInfoVO,
    source: String,
) {
    // The lambda is built first so it can run from two places below. The session flags are set
    // only when it actually runs. An explicit quickTypeSub overrides the one in quickInfoVO.
    val hmCloudTask = {
        LoginSession.isLoggingIn = true
        LoginSession.loginStartTime = System.currentTimeMillis()
        when (val sub = quickTypeSub ?: quickInfoVO.quickTypeSub) {
            in listOf("qrcode", "sms", "library3", "cloudqq", "cloudall") -> {
                AppLogger.i("[$quickTypeName] 海马云 1_3 写库上号")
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

            "fast_speed" -> {
                AppLogger.i("[$quickTypeName] 海马云 登录态上号")
                // "fast_speed" is forwarded as its own sub-type, unlike the fallback below.
                QuamedexGameClient.autoLoginByHMCloud(
                    dataVO,
                    quickInfoVO,
                    gameInfoVO,
                    normalizeSource(source),
                    quickTypeName = quickTypeName,
                    quickTypeSub = sub,
                    onEvent = deferredResult,
                )
            }

            else -> {
                AppLogger.i("[$quickTypeName] 海马云 登录态上号")
                // Any other value is sent as "account", including null from both sources. For
                // example, "foo" logs in with quickTypeSub="account".
                QuamedexGameClient.autoLoginByHMCloud(
                    dataVO,
                    quickInfoVO,
                    gameInfoVO,
                    normalizeSource(source),
                    quickTypeName = quickTypeName,
                    quickTypeSub = "account",
                    onEvent = deferredResult,
                )
            }
        }
    }

    // When checkPermission is false, the task runs at once and no permission prompt is involved.
    if (checkPermission) {
        val ensureResult =
            QuamedexGameCore.instance.ensurePermission(
                fragmentActivity.supportFragmentManager,
                QuamedexGameCore.PERMISSION_HAIMA_FOR_PLAYER,
                QuamedexGameCore.PERMISSION_HAIMA_FOR_PLAYER_DESC,
            )
        if (ensureResult) {
            hmCloudTask.invoke()
        } else {
            // On refusal the awaiting caller resumes with null. LoginSession is left as it was,
            // because the task never ran.
            deferredResult.complete(null)
        }
    } else {
        hmCloudTask.invoke()
    }
}
