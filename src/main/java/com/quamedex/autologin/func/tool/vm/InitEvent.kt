/*
 * Carries an order id as a ViewState and prints it as Init(orderId=...).
 */
package com.quamedex.autologin.func.tool.vm

data class InitEvent(
    val orderId: String
) : ViewState() {
    override fun toString(): String = "Init(orderId=$orderId)"
}
