package com.quamedex.autologin.core.utils

import android.content.Context
import android.provider.Settings

object OverlayPermissionUtils {
    /** Whether the app may draw windows over other apps, as the tool's floating icon does. */
    fun hasOverlayPermission(context: Context): Boolean = Settings.canDrawOverlays(context)
}
