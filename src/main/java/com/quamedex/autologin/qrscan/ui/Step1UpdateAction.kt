/*
 * Declares a private action that takes nothing and does nothing.
 */
package com.quamedex.autologin.qrscan.ui

private val Step1UpdateAction: () -> Unit = {
}
