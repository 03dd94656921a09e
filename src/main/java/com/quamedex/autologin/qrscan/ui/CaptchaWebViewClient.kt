package com.quamedex.autologin.qrscan.ui

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.utils.encode_Base64
import com.quamedex.autologin.qrscan.ui.AccountRebindDialog.Companion.toURLDecoder
import org.json.JSONException

/**
 * Bridges a captcha page to callers. The page-finished callback fires on every completed page
 * load, and captcha results arrive through the request hook.
 */
open class CaptchaWebViewClient(
    private val onPageFinishedCallback: () -> Unit,
    private val captchaCallback: (String) -> Unit
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        onPageFinishedCallback()
    }

    /**
     * WebView calls this on a background thread, so captchaCallback does not run on the main
     * thread. The request is never blocked; the default response is always returned.
     */
    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        val url = request.url.toString()
        AppLogger.d("shouldInterceptRequest: $url")
        // The captcha page reports its result through a jsbridge URL; the JSON payload is forwarded Base64-encoded
        if (url.contains("jsbridge://CAPTCHA/onVerifyCAPTCHA")) {
            val json = url.toURLDecoder()
            try {
                // Keeps the text from the first '{' through the first following '}'. A bridge call
                // without them carries no result and is only logged.
                val json = json.substring(json.indexOf("{"), json.indexOf("}", 0) + 1)
                AppLogger.d("shouldOverrideUrl json", json)
                captchaCallback(json.toByteArray().encode_Base64())
            } catch (e: JSONException) {
                throw RuntimeException(e)
            } catch (e: IndexOutOfBoundsException) {
                AppLogger.e(e, url)
            }
        }
        return super.shouldInterceptRequest(view, request)
    }
}
