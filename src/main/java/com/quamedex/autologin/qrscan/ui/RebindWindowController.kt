/*
 * Drives the views of an EasyWindow overlay. For both the hidden state and CaptchaState,
 * updateState shows the main container and hides the web one. For CaptchaState it also loads the
 * state's URL in a WebView and arms a 3.5 second switch to the web container. Console output with
 * cuserror or alertSuccess cancels that switch, and cuserror switches at once. updateCountdown
 * writes a millisecond difference into the minute and second fields.
 */
package com.quamedex.autologin.qrscan.ui

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import com.quamedex.autologin.thirdsdk.R
import com.hjq.window.EasyWindow
import com.quamedex.mobile.net.core.ServerSetting
import java.util.Locale

internal class RebindWindowController {
    /**
     * window must be set before the other calls have any effect, since every view lookup goes
     * through it null-safely.
     */
    @JvmField
    var window: EasyWindow<*>? = null
    @JvmField
    var countDownTimer: CountDownTimer? = null

    fun updateState(state: OverlayState) {
        val winContainer = window?.findViewById<View>(R.id.main_container)
        val webContainer = window?.findViewById<View>(R.id.web_container)
        val webView = window?.findViewById<WebView>(R.id.web_view)

        // OverlayHiddenState is compared by equality with INSTANCE; any other state that is not
        // CaptchaState changes nothing.
        if (state == OverlayHiddenState.INSTANCE) {
            winContainer?.visibility = View.VISIBLE
            webContainer?.visibility = View.INVISIBLE
        } else if (state is CaptchaState) {
            winContainer?.visibility = View.VISIBLE
            webContainer?.visibility = View.INVISIBLE

            if (webView != null) {
                // 3.5s 后若窗口仍在显示，切换到 WebView 容器
                val handler = Handler(Looper.getMainLooper())
                val taskRunnable = Runnable {
                    postSwitchView(this, webContainer, winContainer)
                }
                handler.postDelayed(taskRunnable, 3500)

                AccountRebindDialog.setWebViewFeatures(webView, NotificationWebViewClient(handler, taskRunnable, webContainer, winContainer, state.callback), object : WebChromeClient() {
                    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                        // 判断控制台输出内容中是否包含 cuserror 或者 alertSuccess 两种状态，如果包含，则取消任务
                        val msg = consoleMessage.message()
                        // Both markers cancel the pending 3.5 s switch. Only cuserror shows the
                        // web container right away, so alertSuccess leaves the main container
                        // showing.
                        if (msg.contains("cuserror") || msg.contains("alertSuccess")) {
                            handler.removeCallbacks(taskRunnable)

                            // 如果包含 cuserror 则切换到验证码页面
                            if (msg.contains("cuserror")) {
                                postSwitchView(this@RebindWindowController, webContainer, winContainer)
                            }
                        }
                        // Returning false leaves the message to the default console handling.
                        return false
                    }
                })
                // The URL is loaded only after both clients are attached, so messages from the
                // first page reach this handler.
                webView.loadUrl(ServerSetting.resolve(state.url))
            }
        }
    }

    companion object {
        @JvmStatic
        fun updateCountdown(rebindWindowController: RebindWindowController, diff: Long, desc: String?) {
            // For example, a diff of 125000 ms gives minute 2 and second 5, shown as 02 and 05.
            // Minutes are not capped at 59.
            val minute = diff / (1000 * 60)
            val second = diff % (1000 * 60) / 1000
            val countDownMin = rebindWindowController.window?.findViewById<TextView>(R.id.countdown_min)
            val countDownSec = rebindWindowController.window?.findViewById<TextView>(R.id.countdown_sec)

            if (countDownMin != null) {
                countDownMin.text = String.format(Locale.CHINA, "%02d", minute)
            }
            if (countDownSec != null) {
                countDownSec.text = String.format(Locale.CHINA, "%02d", second)
            }

            // A null or empty desc keeps the current text of desc_tips2.
            if (!desc.isNullOrEmpty()) {
                rebindWindowController.window?.findViewById<TextView>(R.id.desc_tips2)?.text = desc
            }
        }

        // 窗口仍显示时，显示 WebView 容器并隐藏主容器
        private fun postSwitchView(
            controller: RebindWindowController,
            webContainer: View?,
            winContainer: View?
        ) {
            // Does nothing when the window is not showing or webContainer is missing. The swap
            // itself is posted to the container's message queue.
            if (controller.window?.isShowing == true && webContainer != null) {
                webContainer.post {
                    webContainer.visibility = View.VISIBLE
                    winContainer?.visibility = View.INVISIBLE
                }
            }
        }
    }
}
