package com.quamedex.autologin.qrscan.ui

import com.quamedex.autologin.common.ext.AppLogger
import java.io.File

class QRScanUploadCallback(
    val file: File,
    val holdService: QRScanHoldService,
    val scanId: String,
    val logTag: String,
) : ScanResultListener {

    override fun onResult(code: Int, result: String) {
        // Only a result deletes the local file; onError leaves it on disk.
        if (file.exists()) {
            file.delete()
        }
        QRScanViewModel.recordQuickQrcodeRisk(holdService.mQRScanType, scanId, result)
    }

    override fun onError(message: String) {
        AppLogger.t("qrscan").d("reportSuccessCapture:uploadFile 失败: ${logTag}")
        // Failures are still recorded, with an empty result.
        QRScanViewModel.recordQuickQrcodeRisk(holdService.mQRScanType, scanId, "")
    }
}
