package com.quamedex.autologin.qrscan.ui

import android.os.Handler
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

/**
 * The captcha page of the re-bind window: the solved captcha goes to callback on the main thread,
 * and a page that fails to load cancels the switch to the web container, so the window keeps
 * waiting.
 */
internal class NotificationWebViewClient(
    private val handler: Handler,
    private val taskRunnable: Runnable,
    private val webContainer: View?,
    private val winContainer: View?,
    callback: Function1<*, *>?,
) : CaptchaWebViewClient({}, { ticket ->
    @Suppress("UNCHECKED_CAST")
    handler.post { (callback as? (String) -> Unit)?.invoke(ticket) }
}) {
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        if (request.isForMainFrame) {
            handler.removeCallbacks(taskRunnable)
            webContainer?.visibility = View.INVISIBLE
            winContainer?.visibility = View.VISIBLE
        }
    }
}
