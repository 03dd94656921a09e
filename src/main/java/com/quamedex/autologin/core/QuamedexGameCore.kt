package com.quamedex.autologin.core

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import com.google.gson.Gson
import com.quamedex.autologin.core.cache.QLCache
import com.quamedex.shadow.api.lib.HostAppInfo
import com.quamedex.shadow.api.lib.ThirdPkgInfo
import java.lang.reflect.Type

/**
 * The SDK's process-wide state. Callers use both the property and the getter-call forms of its
 * members, so each property's JVM getter is renamed and a plain function serves the other form.
 */
class QuamedexGameCore private constructor() {

    @get:JvmName("context")
    lateinit var context: Context
        private set

    val gson = Gson()

    @get:JvmName("qlCache")
    val qlCache: QLCache by lazy { QLCache(context) }

    @get:JvmName("hostAppInfo")
    val hostAppInfo = HostAppInfo()

    val thirdPkgInfo = ThirdPkgInfo()

    /** Keeps the application context; later calls change nothing. */
    fun init(app: Application) {
        if (!this::context.isInitialized) context = app.applicationContext
    }

    fun getContext(): Context = context

    fun getQlCache(): QLCache = qlCache

    fun getHostAppInfo(): HostAppInfo = hostAppInfo

    fun <T> fromJson(json: String?, cls: Class<T>): T? = gson.fromJson(json, cls)

    fun <T> fromJson(json: String?, type: Type): T? = gson.fromJson(json, type)

    fun toJson(value: Any?): String = gson.toJson(value)

    /** The name of the calling process; it needs no init. */
    fun getProcessName(ctx: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName()
        val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return am?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }

    companion object {
        @get:JvmName("instance")
        val instance: QuamedexGameCore by lazy { QuamedexGameCore() }

        @JvmStatic
        fun getInstance(): QuamedexGameCore = instance
    }
}
