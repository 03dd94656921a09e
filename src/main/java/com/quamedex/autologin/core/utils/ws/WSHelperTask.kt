/*
 * Opens one WebSocket per start call, on a client shared by every task. A self-reposting Runnable
 * on the main-thread Handler drives the repeated send. Set the public fields before calling start.
 * onOpen posts the heartbeat, and stop or a failure removes it.
 */
package com.quamedex.autologin.core.utils.ws

import android.os.Handler
import android.os.Looper
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.utils.ws.vo.WSHelperSendVO
import com.quamedex.autologin.thirdsdk.BuildConfig
import com.quamedex.mobile.net.core.ServerSetting
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * A WebSocket to the SDK's push server (BuildConfig.WSAPI_ENDPOINTS): once open it sends sendVO,
 * and again every timeout milliseconds, and hands each message to callback on the main thread.
 */
class WSHelperTask {
    var tag: String = "ws"
    var action: String = ""
    var timeout: Long = 5000L
    var sendVO: WSHelperSendVO? = null
    var callback: ((String) -> Unit)? = null

    private var socket: WebSocket? = null
    private val main = Handler(Looper.getMainLooper())
    /**
     * Runs once at open and then every timeout ms; with 5000 it sends at 0, 5 s, 10 s and so on.
     * It reads sendVO and timeout on each run, so a change applies to the next send.
     */
    private val heartbeat = object : Runnable {
        override fun run() {
            socket?.send(QuamedexGameCore.instance.toJson(sendVO))
            main.postDelayed(this, timeout)
        }
    }

    fun start(): WSHelperTask {
        val request = Request.Builder().url(ServerSetting.resolve(BuildConfig.WSAPI_ENDPOINTS)).build()
        socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                main.post(heartbeat)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                // The listener is not called on the main thread, so the callback is posted there.
                main.post { callback?.invoke(text) }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                AppLogger.t(tag).e(t, "[$action] websocket failed")
                // Only the sends stop; nothing here reconnects.
                main.removeCallbacks(heartbeat)
            }
        })
        return this
    }

    fun stop() {
        main.removeCallbacks(heartbeat)
        // Code 1000 is normal closure. The heartbeat is removed first, so it cannot send on the
        // closing socket.
        socket?.close(1000, null)
        socket = null
    }

    fun close() = stop()

    private companion object {
        val client = OkHttpClient()
    }
}
