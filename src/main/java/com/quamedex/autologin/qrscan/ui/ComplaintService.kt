package com.quamedex.autologin.qrscan.ui

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import com.quamedex.autologin.capture.ScreenCapture
import com.quamedex.autologin.core.widget.floatx.EasyFloat
import com.quamedex.autologin.qrscan.databinding.QsFloatComplaintBinding
import com.quamedex.shadow.api.lib.QRScanType
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 【有问题,请点我】: the float beside a running scan. A tap sends the screen as it is to the server,
 * which looks into the order; its answer shows on the float. Until there is one, the float docks to
 * its edge.
 */
class ComplaintService : Service() {
    var mQRScanType: QRScanType? = null
    var orderId: String? = null
    var mHandler: Handler? = null
    var floatPosition: String? = null
    lateinit var floatingBinding: QsFloatComplaintBinding
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        mQRScanType = intent?.getParcelableExtra(EXTRA_TYPE) ?: return START_NOT_STICKY
        orderId = mQRScanType!!.gameInfoVO.orderId
        if (!::floatingBinding.isInitialized) {
            floatingBinding = QsFloatComplaintBinding.inflate(LayoutInflater.from(this))
            floatingBinding.btn.setOnClickListener { report() }
            mHandler = FloatingBorderHandler(this, Looper.getMainLooper())
            EasyFloat.show(this, TAG, floatingBinding.root)
            floatPosition = "right"
            mHandler?.sendEmptyMessageDelayed(101, 3000)
        }
        return START_NOT_STICKY
    }

    /** Sends the screen as it is now; the answer comes back through resumeReport. */
    private fun report() {
        mHandler?.removeMessages(102)
        floatingBinding.btn.isEnabled = false
        scope.launch {
            val file = File(cacheDir, "complaint_${System.currentTimeMillis()}.png")
            val callback = ImageUploadCallback(file, this@ComplaintService, mQRScanType!!.gameInfoVO.unlockCode)
            val frame = withContext(Dispatchers.IO) { ScreenCapture.capture() }
            if (frame == null) callback.onError("截图失败") else QRScanViewModel.uploadScreen(frame, file, callback)
        }
    }

    fun refreshReport() = report()

    /** Shows the answer, or why there is none, and lets the user send again. */
    fun resumeReport(msg: String) {
        floatingBinding.tv.text = msg
        floatingBinding.tvShow.visibility = View.VISIBLE
        floatingBinding.ivBorder.visibility = View.GONE
        floatingBinding.btn.isEnabled = true
        EasyFloat.updateFloat(TAG)
    }

    override fun onDestroy() {
        mHandler?.removeCallbacksAndMessages(null)
        EasyFloat.dismiss(TAG)
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_TYPE = "qrScanType"
        private const val TAG = "fx_complaint"
    }
}
