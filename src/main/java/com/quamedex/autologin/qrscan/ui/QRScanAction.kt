package com.quamedex.autologin.qrscan.ui

import com.quamedex.shadow.api.lib.QRScanType

/** What the scan screens ask of QRScanViewModel. */
sealed interface QRScanAction

data class StartScanAction(val qrScanType: QRScanType) : QRScanAction

object ScanEventAction : QRScanAction
