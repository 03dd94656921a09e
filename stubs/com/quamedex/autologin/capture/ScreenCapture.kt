package com.quamedex.autologin.capture

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import java.io.File
import javax.imageio.ImageIO

/**
 * Stand-in for the MediaProjection screen capture, a device that does not run here. start()
 * answers as the capture service does: a refused grant is a denial, a grant without its data an
 * error. A frame is what the screen shows: the image file named by the setting
 * `quamedex.capture.screen`, or a blank screen when it names none.
 */
object ScreenCapture {
    private var started = false

    fun start(resultCode: Int, data: Intent?, callback: ServiceCallback) {
        started = resultCode == Activity.RESULT_OK && data != null
        when {
            resultCode != Activity.RESULT_OK -> callback.onServiceDeny()
            data == null -> callback.onServiceError("no projection")
            else -> callback.onServiceStarted()
        }
    }

    /** The screen now; null while no channel is up. */
    fun capture(): Bitmap? {
        if (!started) return null
        val image = System.getProperty("quamedex.capture.screen")?.let { File(it) }?.takeIf { it.isFile }?.let { ImageIO.read(it) }
        val width = image?.width ?: 360
        val height = image?.height ?: 640
        val pixels = image?.getRGB(0, 0, width, height, null, 0, width) ?: IntArray(width * height) { -1 }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    fun stop() {
        started = false
    }
}
