package com.quamedex.autologin.qrscan.ui

import android.annotation.SuppressLint
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/** 账号绑定: the re-bind window's helpers for its captcha page. */
class AccountRebindDialog {
    companion object {
        /** URL-decoded as UTF-8; "" when it cannot be. */
        fun String.toURLDecoder(): String = try {
            URLDecoder.decode(this, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            ""
        }

        @SuppressLint("SetJavaScriptEnabled")
        fun setWebViewFeatures(webView: WebView, client: WebViewClient, chrome: WebChromeClient) {
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            webView.webViewClient = client
            webView.webChromeClient = chrome
        }
    }
}
