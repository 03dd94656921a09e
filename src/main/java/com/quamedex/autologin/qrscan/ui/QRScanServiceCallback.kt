/*
 * Reacts to the outcome of setting up the screen-recording channel for QRScanHoldService. Each
 * outcome is tracked as an event with the scan's screen and the game info. On success the service
 * goes on through hold; on error it is shut down through release(true). A denial does nothing
 * here.
 */
package com.quamedex.autologin.qrscan.ui

import com.quamedex.autologin.capture.ServiceCallback
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.tracking.EventTracker

class QRScanServiceCallback(private val service: QRScanHoldService) : ServiceCallback {
    override fun onServiceStarted() {
        AppLogger.t("qrscan").d("录屏通道已成功建立，开始扫码. 当前失败次数:${service.failCount}/1")
        val type = service.mQRScanType
        EventTracker.track(
            type.qrScanVO.getTrackingScreen(),
            "录屏通道-连接成功",
            eventProperties = type.gameInfoVO.toEventProperties()
        )
        // The flag is true only while failCount is below 1; for example, failCount 1 gives
        // hold(false).
        service.hold(service.failCount < 1)
    }

    override fun onServiceError(errorMsg: String?) {
        AppLogger.t("qrscan").e("录屏通道建立失败，提示用户手动授予再次申请录屏权限")
        val type = service.mQRScanType
        EventTracker.track(
            type.qrScanVO.getTrackingScreen(),
            "录屏通道-连接失败",
            errorMsg,
            eventProperties = type.gameInfoVO.toEventProperties()
        )
        service.release(true)
    }

    override fun onServiceDeny() {
    }
}
