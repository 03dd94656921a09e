/*
 * Supplies the extra parameters that the networking layer adds to requests. Package identity
 * fields and the build version code are always set, device identifiers only when present, and
 * caller parameters are merged last so they win on any shared key. No extra headers are supplied.
 */
package com.quamedex.autologin.thirdsdk

import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.thirdsdk.util.SafeEnvHelper
import com.quamedex.mobile.net.core.RequestParamProvider
import com.quamedex.sdk.identity.DFIdentity

/**
 * 网络额外参数提供
 */
internal class AdditionalParamsProvider : RequestParamProvider {
    /**
     * requestUrl is not read, so every request gets the same defaults.
     */
    override fun provideAdditionalParams(
        sourceParams: Map<String, String>?,
        requestUrl: String
    ): Map<String, String> {
        val newParams = mutableMapOf<String, String>()
        newParams["pkg_secret"] = QuamedexGameClient.thirdPkgInfo.pkgSecret
        newParams["pkg_name"] = QuamedexGameClient.thirdPkgInfo.pkgName
        newParams["pkg_sign"] = QuamedexGameClient.thirdPkgInfo.pkgSign
        newParams["uncode"] = QuamedexGameClient.thirdPkgInfo.unlockCode
        newParams["app_version_code"] = BuildConfig.VERSION_CODE
        newParams["version"] = BuildConfig.VERSION_CODE
        newParams["app_id"] = ""
        // oaid and smid are left out entirely when the host value is null or empty, rather than
        // sent blank.
        if (!QuamedexGameCore.instance.hostAppInfo.androidOAId.isNullOrEmpty()) {
            newParams["oaid"] = QuamedexGameCore.instance.hostAppInfo.androidOAId.orEmpty()
        }
        if (!QuamedexGameCore.instance.hostAppInfo.smid.isNullOrEmpty()) {
            newParams["smid"] = QuamedexGameCore.instance.hostAppInfo.smid.orEmpty()
        }
        // Any failure from the identity SDK is logged and swallowed, so the request still goes out
        // without the two token keys.
        try {
            if (DFIdentity.Manager.isInit()) {
                newParams["xdid"] = SafeEnvHelper.getDid2Token()
                newParams["xdid2"] = SafeEnvHelper.getDid1Token()
            }
        } catch (e: Throwable) {
            AppLogger.e(e)
        }
        // Example: if sourceParams holds version=5, the returned map carries 5 instead of the
        // build version code.
        if (!sourceParams.isNullOrEmpty()) newParams.putAll(sourceParams)
        return newParams
    }

    override fun provideAdditionalHeads(requestUrl: String): MutableMap<String, String>? = null
}
