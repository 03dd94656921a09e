/*
 * Step state for a cancelled QR login: it carries a default message, is shown as a toast by
 * default, and leaves the floating view open by default.
 */
package com.quamedex.autologin.qrscan.ui

data class CancelledState(val msg: String = "您取消了识别二维码登录", val isToast: Boolean = true, val dismissFloating: Boolean = false) : StepState() {
    override fun toString(): String = "Error(msg=$msg, isToast=$isToast, dismissFloating=$dismissFloating)"
}
