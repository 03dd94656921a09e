package com.quamedex.autologin.assist

import android.app.Activity
import android.os.Build
import org.json.JSONObject

object DeviceUtils {
    /** The device that the game runs on, as JSON, for the owner's verification. */
    fun getGameDeviceInfo(activity: Activity): String? = runCatching {
        val metrics = activity.resources.displayMetrics
        JSONObject()
            .put("brand", Build.BRAND)
            .put("model", Build.MODEL)
            .put("sdk", Build.VERSION.SDK_INT)
            .put("screen", "${metrics.widthPixels}x${metrics.heightPixels}")
            .toString()
    }.getOrNull()
}
