package com.quamedex.autologin.func.help

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import com.quamedex.mobile.net.core.ServerSetting

/**
 * The captcha page (argument "url"): the page calls window.captcha.onTicket(ticket) when passed,
 * or with "" when the user gives up; onTicket gets it on the main thread.
 */
class CaptchaDialog : DialogFragment() {
    var onTicket: ((String) -> Unit)? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).apply {
            settings.javaScriptEnabled = true
            addJavascriptInterface(object {
                @JavascriptInterface
                fun onTicket(ticket: String) {
                    post { deliver(ticket) }
                }
            }, "captcha")
            loadUrl(ServerSetting.resolve(requireArguments().getString("url").orEmpty()))
        }

    fun deliver(ticket: String) {
        dismissAllowingStateLoss()
        onTicket?.invoke(ticket)
    }
}
