package com.quamedex.autologin.core.widget.floatx

import android.app.Application
import android.content.Context
import android.view.Gravity
import android.view.View
import com.hjq.window.EasyWindow

/**
 * Stand-in for the floating-ball library, which is served only from a repository this build cannot
 * reach: one view per tag over other apps, on the right edge, through the EasyWindow stand-in.
 */
object EasyFloat {
    private val floats = mutableMapOf<String, EasyWindow<*>>()

    fun show(context: Context, tag: String, view: View) {
        floats.remove(tag)?.cancel()
        floats[tag] = EasyWindow.with(context.applicationContext as Application).setContentView(view)
            .setGravity(Gravity.END or Gravity.CENTER_VERTICAL).setTag(tag).also { it.show() }
    }

    fun isShow(tag: String): Boolean = floats[tag]?.isShowing == true

    /** Lays the float out again after its view changed. */
    fun updateFloat(tag: String) {
        floats[tag]?.takeIf { it.isShowing }?.show()
    }

    fun dismiss(tag: String) {
        floats.remove(tag)?.cancel()
    }
}
