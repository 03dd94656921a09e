package com.quamedex.autologin.thirdsdk

import android.app.Application
import android.content.Context
import com.ishumei.l111l11111I1l.l1111l111111Il.l111l1111l1Il
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.utils.ServiceProvider
import com.quamedex.autologin.thirdsdk.util.SmAntiFraudManager
import com.quamedex.safe.env.DFSafeNativeChecker
import com.quamedex.sdk.identity.DFIdentity
import com.quamedex.shadow.api.lib.HostAppInfo
import com.quamedex.shadow.api.lib.ThirdPkgInfo

/**
 * The SDK's entry for the host app.
 */
object QuamedexGameClient {
    private var started = false

    val thirdPkgInfo: ThirdPkgInfo
        get() = QuamedexGameCore.instance.thirdPkgInfo

    val hostAppInfo: HostAppInfo
        get() = QuamedexGameCore.instance.hostAppInfo

    /** Starts the SDK: its state, its log and its API client. Later calls change nothing. */
    @Synchronized
    fun onCreate(app: Application, debug: Boolean, processName: String?) {
        if (started) return
        started = true
        val core = QuamedexGameCore.instance
        core.init(app)
        Logger.addLogAdapter(QuamedexLogAdapter(PrettyFormatStrategy.newBuilder().tag("QuamedexSDK").build()))
        val packageInfo = app.packageManager.getPackageInfo(app.packageName, 0)
        core.hostAppInfo.appId = BuildConfig.APPID
        core.hostAppInfo.appVersionCode = packageInfo.versionCode.toString()
        core.hostAppInfo.quickVersion = BuildConfig.VERSION_CODE
        ServiceProvider.instance.init(BuildConfig.API_ENDPOINTS, AdditionalParamsProvider(), ResponseDecryptor())
    }

    /** Starts what may only run once the user has agreed to the privacy policy: the device ids and checks. */
    fun callAfterAgreePrivacy(context: Context, processName: String?) {
        SmAntiFraudManager.install(context)
        DFIdentity.Manager.init(context)
        DFSafeNativeChecker.init(context)
        val core = QuamedexGameCore.instance
        if (core.hostAppInfo.smid.isNullOrEmpty()) core.hostAppInfo.smid = SmAntiFraudManager.safeGetDeviceId()
        core.hostAppInfo.androidOAId = l111l1111l1Il(context).l1111l111111Il()
        core.hostAppInfo.did = DFIdentity.Manager.getXDid1()
    }
}
