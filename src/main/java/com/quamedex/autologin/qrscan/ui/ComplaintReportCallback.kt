/*
 * Handles the result of an abnormal-order image report while the fx_complaint float is shown. It
 * tracks a success event and logs the result. It then passes the message to resumeReport. Finally
 * it schedules either a refresh after one second for code 3 or message 102 after 30 seconds. In
 * FloatingBorderHandler, message 102 is a click on btn.
 */
package com.quamedex.autologin.qrscan.ui

import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.tracking.EventTracker
import com.quamedex.autologin.core.widget.floatx.EasyFloat

class ComplaintReportCallback(private val service: ComplaintService): ScanResultListener {
    override fun onResult(code: Int, msg: String?) {
        if (!EasyFloat.isShow("fx_complaint")) {
            return
        }
        // mQRScanType must be non-null when a result arrives, or the !! throws before anything is
        // reported.
        val qrScanVO = service.mQRScanType!!.qrScanVO
        val trackingScreen: String = qrScanVO.getTrackingScreen()
        EventTracker.track(trackingScreen, "【有问题,请点我】悬浮球 识别成功", eventProperties = service.mQRScanType!!.gameInfoVO.toEventProperties())

        AppLogger.d("reportOrderAbnormalImg onResult: $msg  code: $code")
        // msg must be non-null; a null message throws before any follow-up is scheduled.
        service.resumeReport(msg!!)
        if (code == 3) {
            service.mHandler?.postDelayed({ service.refreshReport() }, 1000)
        } else {
            // 30秒后自动点击按钮
            service.mHandler?.sendEmptyMessageDelayed(102, 30000)
        }
    }

    /**
     * On error, the float check and tracking are skipped, and msg must still be non-null for the
     * !! below.
     */
    override fun onError(msg: String?) {
        AppLogger.d("reportOrderAbnormalImg onError: $msg")
        service.resumeReport(msg!!)
        // 30秒后自动点击按钮
        service.mHandler?.sendEmptyMessageDelayed(102, 30000)
    }
}
