/*
 * Error status for a switch order, holding a reason text and a refund flag.
 */
package com.quamedex.autologin.func.switchaccount

/**
 * 错误信息,错误原因
 */
data class SwitchOrderError(
    val reason: String,
    val refund: Boolean
) : SwitchOrderStatus() {
    override fun toString(): String = "Error(reason=$reason, refund=$refund)"
}
