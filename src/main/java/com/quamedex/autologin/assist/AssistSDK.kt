package com.quamedex.autologin.assist

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.quamedex.mobile.net.core.ServerSetting
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/** Which app the owner verifies with. */
enum class ServerType { QQ, WX }

/**
 * Local owner assist: the owner's verification page opens on this device, and the SDK asks the
 * page's server (verifyUrl) every two seconds whether the verification of taskId went through,
 * until it did (true), was refused (false) or countDown seconds passed (false).
 */
object AssistSDK {
    /** Logs every assist request through AssistLoggerInterceptor. */
    var netHook = false
    var apiDebug = false
    var logger: ((String) -> Unit)? = null
    private var serverType = ServerType.QQ
    private val main = Handler(Looper.getMainLooper())

    fun serverType(type: ServerType) {
        serverType = type
    }

    fun start(config: AssistConfig, callback: (Boolean) -> Unit) {
        val verifyUrl = config.verifyUrl ?: return callback(false)
        config.weakContext?.get()?.let { activity ->
            runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(verifyUrl))) }
                .onFailure { logger?.invoke("[$serverType] cannot open $verifyUrl: ${it.message}") }
        }
        val client = OkHttpClient.Builder().apply { if (netHook) addInterceptor(AssistLoggerInterceptor()) }.build()
        val url = ServerSetting.resolve(verifyUrl).toHttpUrl().newBuilder()
            .addQueryParameter("token", config.token)
            .addQueryParameter("task_id", config.taskId)
            .addQueryParameter("device_id", config.deviceId.orEmpty())
            .build()
        val deadline = System.currentTimeMillis() + config.countDown * 1000L
        Thread {
            var result: Boolean? = null
            while (result == null && System.currentTimeMillis() < deadline) {
                result = runCatching {
                    client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                        when (JSONObject(response.body?.string().orEmpty()).optInt("status")) {
                            2 -> true
                            3 -> false
                            else -> null
                        }
                    }
                }.getOrNull()
                if (result == null) Thread.sleep(2000)
            }
            logger?.invoke("[$serverType] task ${config.taskId} verified: $result")
            main.post { callback(result == true) }
        }.start()
    }
}
