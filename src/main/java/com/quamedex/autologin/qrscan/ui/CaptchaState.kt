/*
 * Overlay state holding a captcha page address and an optional callback whose argument and return
 * types are not fixed.
 */
package com.quamedex.autologin.qrscan.ui

data class CaptchaState(val url: String, val callback: Function1<*, *>?) : OverlayState() {
    override fun toString(): String = "Captcha(url=$url, callback=$callback)"
}
