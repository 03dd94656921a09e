/*
 * ScanPanelState variant that carries a QRScanType value.
 */
package com.quamedex.autologin.qrscan.ui

import com.quamedex.shadow.api.lib.QRScanType

data class ApplyMediaProjectionPermission(val qrScanType: QRScanType): ScanPanelState()
