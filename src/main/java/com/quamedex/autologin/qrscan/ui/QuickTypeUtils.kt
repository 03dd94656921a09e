package com.quamedex.autologin.qrscan.ui

import com.quamedex.autologin.core.strategy.QuickStrategy
import com.quamedex.shadow.api.lib.QRScanVO

/**
 * Maps this scan's quickType to its tracking screen name.
 */
internal fun QRScanVO.getTrackingScreen() = QuickStrategy.toTrackingScreen(this.quickType)
