/*
 * Scan state carrying an error message; toString prints it as Error(message=...).
 */
package com.quamedex.autologin.qrscan.ui

data class ErrorState(val message: String) : ScanState() {
    override fun toString(): String = "Error(message=$message)"
}
