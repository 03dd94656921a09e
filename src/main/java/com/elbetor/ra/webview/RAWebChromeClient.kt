/*
 * Handles the page's file inputs by launching a picker from the host activity and holding the
 * WebView's callback until the activity forwards the result. Only one callback is held at a time:
 * a new request first answers the old one with null.
 */
package com.elbetor.ra.webview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.elbetor.ra.uikit.LogUtil

/**
 * The page's file inputs: the chooser opens from the activity, whose onActivityResult hands the
 * picked files back here.
 */
class RAWebChromeClient(private val activity: Activity) : WebChromeClient() {
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onShowFileChooser(
        webView: WebView?,
        callback: ValueCallback<Array<Uri>>?,
        params: FileChooserParams?
    ): Boolean {
        // Answers any pending chooser with null first, so the earlier input is not left waiting.
        filePathCallback?.onReceiveValue(null)
        filePathCallback = callback
        // The params' own intent carries the accept types; without params, any openable file of
        // any type is offered.
        val intent = params?.createIntent() ?: Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        // Returning true promises an answer through the callback. When the launch fails, false
        // lets WebView handle the request itself, so the callback is dropped rather than answered.
        return try {
            activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST)
            true
        } catch (e: Exception) {
            LogUtil.error(TAG, "cannot open the file chooser", e)
            filePathCallback = null
            false
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes are ignored, and the pending callback is kept.
        if (requestCode != FILE_CHOOSER_REQUEST) return
        val clip = data?.clipData
        // A cancel or missing data gives null, which the page sees as a cancel. Several picks
        // arrive as clipData and a single pick as data; for example, three picked files give an
        // array of three URIs.
        val picked = when {
            resultCode != Activity.RESULT_OK || data == null -> null
            clip != null -> Array(clip.itemCount) { clip.getItemAt(it).uri }
            else -> data.data?.let { arrayOf(it) }
        }
        filePathCallback?.onReceiveValue(picked)
        filePathCallback = null
    }

    companion object {
        /**
         * The host activity must pass this request code back unchanged.
         */
        const val FILE_CHOOSER_REQUEST = 10001
        private const val TAG = "gamehub.RAWebChromeClient"
    }
}
