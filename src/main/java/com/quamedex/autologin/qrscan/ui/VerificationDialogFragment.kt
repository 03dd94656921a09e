/*
 * Hosts a full-screen dialog that cannot be cancelled, whose WebView loads the URL given to
 * newInstance and closes itself after one minute. newInstance stores the URL in the arguments
 * bundle. onViewCreated reads it, configures the WebView and posts the auto-close task on a
 * main-looper Handler. dismiss and onDestroyView remove that task. The auto-close path dismisses
 * while allowing state loss and then calls onDismissCallback.
 */
package com.quamedex.autologin.qrscan.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import com.quamedex.autologin.core.widget.TipDialog
import com.quamedex.autologin.thirdsdk.R

class VerificationDialogFragment : TipDialog() {

    // Url地址
    var url: String? = null

    /**
     * Called with this fragment by dismissSafely, which only the auto-close task runs; the dismiss
     * override does not call it.
     */
    var onDismissCallback: ((VerificationDialogFragment) -> Unit)? = null

    // 使用一个延时任务来自动关闭弹窗 (1分钟后)
    internal val handler = Handler(Looper.getMainLooper())
    /**
     * Inside this lambda, this is the fragment. It runs on the main thread because the Handler
     * uses the main looper.
     */
    internal val dismissRunnable = Runnable {
        // 自动关闭时也尝试使用安全关闭
        dismissSafely(this)
    }

    override fun dismiss() {
        super.dismiss()
        // Removes the pending task so a manual close does not later trigger the auto-close and its
        // callback.
        handler.removeCallbacks(dismissRunnable)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Style_QL_Dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // 禁止返回键和外部关闭
        val dialog = super.onCreateDialog(savedInstanceState)
        // Both the Dialog and the fragment are made non-cancellable, so back presses and outside
        // taps do not close it.
        dialog.setCancelable(false)
        isCancelable = false
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.qs_dialog_verify, container, false)
    }

    override fun onStart() {
        super.onStart()
        // 设置 Dialog 全屏
        dialog?.window?.apply {
            // Set in onStart, when the dialog window exists, to fill the screen in both
            // directions.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.CENTER)
        }
        // 再次确保禁止取消
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The URL comes from the arguments bundle set by newInstance, which survives fragment
        // recreation, not from the url property.
        val url = arguments?.getString("url") ?: ""
        val web = view.findViewById<WebView>(R.id.web)

        web.loadUrl(url)
        val settings = web.settings
        // 基础设置
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        settings.setBlockNetworkImage(false)
        settings.setJavaScriptEnabled(true)
        settings.setDomStorageEnabled(true)
        settings.setLoadWithOverviewMode(true)
        settings.setUseWideViewPort(true)
        settings.setDomStorageEnabled(true)
        settings.setDatabaseEnabled(true)
        settings.setSupportZoom(true)
        settings.setBuiltInZoomControls(true)
        settings.setDisplayZoomControls(false)
        // An HTTPS page will not load HTTP subresources.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        settings.setAllowFileAccess(true)
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        settings.setLoadsImagesAutomatically(true)
        settings.defaultTextEncodingName = "utf-8"

        web.webViewClient = VerificationWebViewClient(this)

        // 设置1分钟后自动关闭
        handler.removeCallbacks(dismissRunnable)
        handler.postDelayed(dismissRunnable, 60000L)
    }

    // 视图销毁时取消自动关闭，重建的视图会重新计时
    override fun onDestroyView() {
        // A destroyed view stops the timer; onViewCreated starts it again.
        handler.removeCallbacks(dismissRunnable)
        super.onDestroyView()
    }

    // 关闭弹窗并回调
    private fun dismissSafely(fragment: VerificationDialogFragment) {
        // Dismissal errors are swallowed so the callback still runs afterwards.
        try {
            // allowStateLoss 使得在 Activity 已保存状态后也能关闭
            fragment.dismissAllowingStateLoss()
        } catch (e: Throwable) {
        }
        fragment.onDismissCallback?.invoke(fragment)
    }

    companion object {

        /**
         * Use this factory so the URL is in arguments before the fragment is shown.
         */
        fun newInstance(url: String): VerificationDialogFragment {
            return VerificationDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("url", url)
                }
            }
        }
    }
}
