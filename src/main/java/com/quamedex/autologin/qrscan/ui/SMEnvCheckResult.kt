/*
 * Pairs a pass flag with a message, as kept in QRScanViewModel.envCheckResult.
 */
package com.quamedex.autologin.qrscan.ui

data class SMEnvCheckResult(val pass: Boolean, val msg: String)
