package com.quamedex.autologin.core.strategy

import com.quamedex.autologin.core.strategy.QLSupportType.Companion.toTrackingScreen

/** The tracking screen of a support type, by QLSupportType's mapping. */
object QuickStrategy {
    fun toTrackingScreen(supportType: String?): String = supportType.orEmpty().toTrackingScreen()
}
