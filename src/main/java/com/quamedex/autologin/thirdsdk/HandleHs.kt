/*
 * Starts the huoshan cloud login, with an optional runtime permission check first. When a check is
 * requested, it suspends on ensurePermission. On a grant it hands every argument to
 * HandleHsEnterCloud; on a denial it completes the shared deferred with null, so the awaiting
 * caller stops waiting.
 */
package com.quamedex.autologin.thirdsdk

import androidx.fragment.app.FragmentActivity

import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.thirdsdk.vo.AutoLoginDataVO
import com.quamedex.autologin.thirdsdk.vo.QuickInfoVO
import com.quamedex.shadow.api.lib.AutoLoginType
import com.quamedex.shadow.api.lib.GameInfoVO

import kotlinx.coroutines.CompletableDeferred

/**
 * 火山云上号，需要时先申请权限，未获得权限时以 null 结束。
 */
internal suspend fun handleHs(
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
    // Both the no-check path and the granted path build HandleHsEnterCloud with the same
    // arguments, and deferredResult is passed through to it.
    fun enterCloud() {
        HandleHsEnterCloud(
            quickTypeSub, quickInfoVO, quickTypeName, fragmentActivity,
            dataVO, gameInfoVO, source, deferredResult
        ).invoke()
    }

    if (!checkPermission) {
        enterCloud()
        return
    }
    // 火山引擎
    val permissionResultSh = QuamedexGameCore.instance.ensurePermission(
        fragmentActivity.supportFragmentManager,
        QuamedexGameCore.PERMISSION_HUOSHAN,
        QuamedexGameCore.PERMISSION_HUOSHAN_DESC
    )
    if (permissionResultSh) {
        enterCloud()
    } else {
        // Null tells whoever awaits deferredResult that the permission was denied; no cloud entry
        // takes place.
        deferredResult.complete(null)
    }
}
