package com.quamedex.autologin.qrscan.ui

import android.text.TextUtils
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.utils.Base64Utils
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import org.json.JSONException

/**
 * Watches web requests for the captcha bridge call and hands its JSON to the fragment.
 */
class VerificationWebViewClient(private val fragment: VerificationDialogFragment) : WebViewClient() {
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        AppLogger.d("shouldInterceptRequest: $url")
        // The bridge call is read here, but the request still goes on to the default handling
        // below.
        if (url.contains("jsbridge://CAPTCHA/onVerifyCAPTCHA")) {
            var decode = ""
            if (!TextUtils.isEmpty(url)) {
                decode = try {
                    URLDecoder.decode(url, "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                    ""
                }
            }
            try {
                // Takes the text from the first "{" through the first "}".
                val indexStart = decode.indexOf("{", 0)
                val indexEnd = decode.indexOf("}", 0) + 1
                val json = decode.substring(indexStart, indexEnd)
                AppLogger.d("shouldOverrideUrl json", json)
                // The fragment gets the JSON as Base64. Its dismiss callback then runs and the
                // pending dismiss timeout is cancelled.
                fragment.url = Base64Utils.encode_Base64(json.toByteArray())
                fragment.onDismissCallback?.invoke(fragment)
                fragment.handler.removeCallbacks(fragment.dismissRunnable)
            } catch (e: JSONException) {
                throw RuntimeException(e)
            } catch (e: IndexOutOfBoundsException) {
                // 不含结果的桥接调用：只记录，自动关闭照常
                AppLogger.e(e, url)
            }
        }
        return super.shouldInterceptRequest(view, request)
    }
}
