package com.quamedex.autologin.qrscan.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.hjq.window.EasyWindow
import com.quamedex.autologin.thirdsdk.R
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * 账号绑定: the window over the game while the server re-binds the order's token. It polls the
 * queue, shows the captcha when the server asks for one, and ends with the scan start, a cancel or
 * an error, which goes to onEnd.
 */
class AccountRebindDialog(
    private val activity: FragmentActivity,
    private val vm: AccountRebindVM,
    private val onEnd: (ScanState) -> Unit,
) {
    private val controller = RebindWindowController()
    /** The window's tips; empty, it shows the waiting text. */
    private val tips = mutableListOf<String>()

    fun show() {
        val view = LayoutInflater.from(activity).inflate(R.layout.qs_window_rebind, FrameLayout(activity), false)
        controller.window = EasyWindow.with(activity.application).setContentView(view).also { it.show() }
        controller.updateState(OverlayHiddenState.INSTANCE)
        controller.countDownTimer = WindowCountdownTimer(
            vm.countdownSeconds * 1000L, controller, System.currentTimeMillis(), tips,
            activity.getString(R.string.qs_rebind_waiting)
        ).start()
        vm.stateLiveData.observe(activity) { state ->
            when (state) {
                is VerifyState -> controller.updateState(CaptchaState(state.url.orEmpty()) { ticket: String -> vm.reportTicket(ticket) })
                // The ticket was taken: the queue is polled again for the scan start.
                is ScanResultState -> vm.loopCheckVerificationExpired(vm.countdownSeconds)
                // The queue locked the scan: the window says so and the polling goes on.
                is ScanErrorState -> if (tips.isEmpty()) tips += activity.getString(R.string.qs_rebind_locked)
                else -> {
                    controller.countDownTimer?.cancel()
                    controller.window?.cancel()
                    onEnd(state)
                }
            }
        }
        vm.loopCheckVerificationExpired(vm.countdownSeconds)
    }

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
