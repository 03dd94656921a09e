/*
 * Handles the upload of a complaint image file. The file is deleted on any result. A non-empty msg
 * is sent with the service's orderId and orderNo to reportOrderAbnormalImg, and
 * ComplaintReportCallback receives that result. An empty msg shows an upload failure, as an error
 * does, and both schedule message 102 after 30 seconds.
 */
package com.quamedex.autologin.qrscan.ui

import android.text.TextUtils
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.tracking.EventTracker
import java.io.File

class ImageUploadCallback(private val file: File, private val service: ComplaintService, private val orderNo: String) :
    ScanResultListener {
    override fun onResult(code: Int, msg: String?) {
        // The local file is removed before msg is checked, so it is gone even when the upload
        // result is empty.
        file.delete()
        if (!TextUtils.isEmpty(msg)) {
            val qrScanVO = service.mQRScanType!!.qrScanVO
            val trackingScreen: String = qrScanVO.getTrackingScreen()
            EventTracker.track(
                trackingScreen,
                "【有问题,请点我】悬浮球 uploadFile success",
                eventProperties = service.mQRScanType!!.gameInfoVO.toEventProperties()
            )
            // orderId must be set on the service by now, or the !! throws.
            QRScanViewModel.reportOrderAbnormalImg(msg!!, service.orderId!!, orderNo,
                listener = ComplaintReportCallback(service))
        } else {
            service.resumeReport("图片上传失败，请重试")
            // 30秒后自动点击按钮
            service.mHandler?.sendEmptyMessageDelayed(102, 30000)
        }
    }

    /**
     * The error path does not delete the file.
     */
    override fun onError(msg: String?) {
        AppLogger.d("onResult: $msg")
        service.resumeReport("图片上传失败，请重试")
        // 30秒后自动点击按钮
        service.mHandler?.sendEmptyMessageDelayed(102, 30000)
    }
}
