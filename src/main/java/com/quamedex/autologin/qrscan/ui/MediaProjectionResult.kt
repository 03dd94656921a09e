/*
 * ScanPanelState variant holding a result code and an optional Intent.
 */
package com.quamedex.autologin.qrscan.ui

import android.content.Intent

data class MediaProjectionResult(val resultCode: Int, val data: Intent?): ScanPanelState()
