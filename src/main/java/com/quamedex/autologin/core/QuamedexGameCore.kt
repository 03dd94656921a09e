package com.quamedex.autologin.core

import android.Manifest
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import androidx.fragment.app.FragmentManager
import com.google.gson.Gson
import com.quamedex.autologin.core.utils.permission.PermissionHelper
import com.quamedex.autologin.core.widget.QLTipDialog
import com.quamedex.mobile.net.core.ServerSetting
import com.quamedex.autologin.core.cache.QLCache
import com.quamedex.shadow.api.lib.HostAppInfo
import com.quamedex.shadow.api.lib.ThirdPkgInfo
import java.lang.reflect.Type
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * The SDK's process-wide state.
 */
class QuamedexGameCore private constructor() {

    lateinit var context: Context
        private set

    val gson = Gson()

    val qlCache: QLCache by lazy { QLCache(context) }

    val hostAppInfo = HostAppInfo()

    val thirdPkgInfo = ThirdPkgInfo()

    var debugMode = false

    /** The SDK API is the debug environment while the debug build runs. */
    val isApiDebugEnv: Boolean
        get() = com.quamedex.autologin.thirdsdk.BuildConfig.DEBUG

    /** Keeps the application context; later calls change nothing. */
    fun init(app: Application) {
        if (!this::context.isInitialized) context = app.applicationContext
    }

    /** The application behind a context, or null when there is none. */
    fun findApplication(ctx: Context?): Application? = ctx?.applicationContext as? Application

    /**
     * A host without a package secret is not an authorized client: its requests sign themselves
     * with the unlock code and time (api_token) instead.
     */
    val isNoneAuthorizedClient: Boolean
        get() = thirdPkgInfo.pkgSecret.isEmpty()

    /** The cloud provider's security-defence service, where screenshot evidence goes. */
    val hsTosDomain: String
        get() = ServerSetting.resolve("https://hs-security.service.example")

    /** The builds of the syshq flavour sign the VPN order request themselves. */
    val isSyshqApp: Boolean
        get() = com.quamedex.autologin.thirdsdk.BuildConfig.FLAVOR == "syshq"

    /** The SDK API's scheme and host, as the server stand-in setting resolves them. */
    fun getApiDomain(): String =
        Regex("^[a-zA-Z]+://[^/]+").find(ServerSetting.resolve(com.quamedex.autologin.thirdsdk.BuildConfig.API_ENDPOINTS))?.value.orEmpty()

    /** The builds of the zhw flavour sell 10- and 24-hour packages at their own prices. */
    fun isZhwApp(): Boolean = com.quamedex.autologin.thirdsdk.BuildConfig.FLAVOR == "zhw"

    fun <T> fromJson(json: String?, cls: Class<T>): T? = gson.fromJson(json, cls)

    fun <T> fromJson(json: String?, type: Type): T? = gson.fromJson(json, type)

    fun toJson(value: Any?): String = gson.toJson(value)

    /**
     * True when the permissions are held, or once the user has read desc, confirmed and granted
     * them all; false when the user cancels or refuses one.
     */
    suspend fun ensurePermission(fm: FragmentManager, permissions: Array<String>, desc: String): Boolean =
        withContext(Dispatchers.Main) {
            if (PermissionHelper.missing(context, permissions).isEmpty()) return@withContext true
            val confirmed = suspendCancellableCoroutine { cont ->
                QLTipDialog().apply {
                    message = desc
                    onConfirm { it.dismissAllowingStateLoss(); if (cont.isActive) cont.resume(true) }
                    onCancel { it.dismissAllowingStateLoss(); if (cont.isActive) cont.resume(false) }
                }.showNow(fm, "ql_permission_tip")
            }
            confirmed && PermissionHelper.request(fm, permissions)
        }

    /** The name of the calling process; it needs no init. */
    fun getProcessName(ctx: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName()
        val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return am?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }

    companion object {
        /** The sandbox keeps the game's data in shared storage. */
        val PERMISSION_VABOX = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        /** Cloud games carry the player's voice. */
        val PERMISSION_HAIMA_FOR_PLAYER = arrayOf(Manifest.permission.RECORD_AUDIO)
        const val PERMISSION_HAIMA_FOR_PLAYER_DESC = "云游戏需要使用麦克风进行游戏内语音，请授权麦克风权限。"
        val PERMISSION_HUOSHAN = arrayOf(Manifest.permission.RECORD_AUDIO)
        const val PERMISSION_HUOSHAN_DESC = "云游戏需要使用麦克风进行游戏内语音，请授权麦克风权限。"

        val instance: QuamedexGameCore by lazy { QuamedexGameCore() }
    }
}
