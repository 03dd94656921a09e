package com.quamedex.autologin.func.help.widget

import android.app.Application
import android.view.Gravity
import android.view.LayoutInflater
import com.hjq.window.EasyWindow
import com.quamedex.autologin.core.databinding.IngameOverlayBinding

/** The in-game assist's floating progress over the game. */
class FloatWindowHelper {
    var window: EasyWindow<*>? = null
    private var binding: IngameOverlayBinding? = null
    private var total = 0L

    /** Shows the overlay with desc, once; later calls change its text. */
    fun with(application: Application, desc: String?) {
        val overlay = binding ?: IngameOverlayBinding.inflate(LayoutInflater.from(application)).also { binding = it }
        overlay.label.text = desc.orEmpty()
        if (window == null) {
            window = EasyWindow.with(application).setContentView(overlay.root).setGravity(Gravity.TOP or Gravity.END).also { it.show() }
        }
    }

    /** The time left of the assist, in milliseconds; the first value is the whole. */
    fun updateProgress(millis: Long) {
        val overlay = binding ?: return
        if (total < millis) total = millis
        overlay.progressBar.max = 1000
        overlay.progressBar.progress = if (total == 0L) 0 else (1000 * (total - millis) / total).toInt()
        overlay.counter.text = "${millis / 1000}s"
    }
}
