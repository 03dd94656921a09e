/*
 * Scan state carrying an optional address; toString prints it as Verify(url=...).
 */
package com.quamedex.autologin.qrscan.ui

data class VerifyState(val url: String?) : ScanState() {
    override fun toString(): String = "Verify(url=$url)"
}
