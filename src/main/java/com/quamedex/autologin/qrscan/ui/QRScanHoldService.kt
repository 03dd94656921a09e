package com.quamedex.autologin.qrscan.ui

import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.IBinder
import android.view.LayoutInflater
import com.airbnb.lottie.LottieAnimationView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.hjq.window.EasyWindow
import com.quamedex.autologin.capture.ScreenCapture
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.arch.QLViewModel
import com.quamedex.autologin.func.switchaccount.vo.SwitchAccountParamVO
import com.quamedex.autologin.qrscan.QRScanApi
import com.quamedex.autologin.qrscan.databinding.QsWindowScanBinding
import com.quamedex.autologin.qrscan.vo.FBProcessStepsConfigVO
import com.quamedex.autologin.qrscan.vo.StepItemVO
import com.quamedex.shadow.api.lib.QRScanType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 扫码上号: holds the screen-capture channel while the game shows its login code, reads the code
 * from the screen and hands it to the server, which logs the order's account in with it. A float
 * over the game plays the steps; the outcome, or the wish to be granted the capture again, goes to
 * events.
 */
class QRScanHoldService : Service() {
    lateinit var mQRScanType: QRScanType
    var failCount = 0
    var valueAnimator: ValueAnimator? = null
    lateinit var floatingBinding: QsWindowScanBinding
    private var window: EasyWindow<*>? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent ?: return START_NOT_STICKY
        mQRScanType = intent.getParcelableExtra(EXTRA_TYPE)!!
        if (window == null) {
            floatingBinding = QsWindowScanBinding.inflate(LayoutInflater.from(this))
            window = EasyWindow.with(application).setContentView(floatingBinding.root).also { it.show() }
            val config = QuamedexGameCore.instance.gson.fromJson(intent.getStringExtra(EXTRA_STEPS), FBProcessStepsConfigVO::class.java)
            QRScanViewModel.scanTimeoutSeconds = config?.timeout?.takeIf { it > 0 } ?: 90L
            val steps = config?.steps?.sortedWith(StepItemProgressComparator())
            if (steps.isNullOrEmpty()) {
                valueAnimator = createAnimator(floatingBinding.ivAnimate, 0f, 1f, null).also { it.start() }
            } else {
                playChainedAnimation(steps, 0, config.extras)
            }
        }
        ScreenCapture.start(intent.getIntExtra(EXTRA_RESULT_CODE, 0), intent.getParcelableExtra(EXTRA_DATA), QRScanServiceCallback(this))
        return START_NOT_STICKY
    }

    /** Scans the screen until a login code is read or the scan times out; with retryAllowed a lost channel is granted again. */
    fun hold(retryAllowed: Boolean) {
        if (!QRScanViewModel.isScanning.compareAndSet(false, true)) return
        QRScanViewModel.scanStartTime = System.currentTimeMillis()
        startService(Intent(this, ComplaintService::class.java).putExtra(ComplaintService.EXTRA_TYPE, mQRScanType))
        QRScanViewModel.timeoutJob = scope.launch {
            delay(QRScanViewModel.scanTimeoutSeconds * 1000)
            finish(CancelledState("识别二维码超时", dismissFloating = true))
        }
        QRScanViewModel.scanJob = scope.launch {
            while (true) {
                val frame = withContext(Dispatchers.IO) { ScreenCapture.capture() }
                if (frame == null) {
                    if (retryAllowed) release(true) else finish(FailureStepState.INSTANCE)
                    return@launch
                }
                val qrcode = withContext(Dispatchers.Default) { decode(frame) }
                if (qrcode != null) {
                    // The code is read: the time to find it is over.
                    QRScanViewModel.timeoutJob?.cancel()
                    submit(qrcode, frame)
                    return@launch
                }
                delay(1000)
            }
        }
    }

    /** Ends the scan and frees the channel; with reapply the user is asked to grant it again. */
    fun release(reapply: Boolean) {
        stopScan()
        if (reapply) {
            failCount++
            events.value = ApplyMediaProjectionPermission(mQRScanType)
        }
    }

    private fun stopScan() {
        QRScanViewModel.timeoutJob?.cancel()
        QRScanViewModel.scanJob?.cancel()
        QRScanViewModel.isScanning.set(false)
        ScreenCapture.stop()
    }

    private fun decode(frame: Bitmap): String? {
        val pixels = IntArray(frame.width * frame.height)
        frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)
        val source = RGBLuminanceSource(frame.width, frame.height, pixels)
        return runCatching { QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text }.getOrNull()
    }

    private suspend fun submit(qrcode: String, frame: Bitmap) {
        AppLogger.t("qrscan").d("识别到二维码，提交上号")
        val response = QLViewModel.suspendSafeCall {
            QRScanApi.service.submitQrcode(
                mapOf("order_id" to mQRScanType.gameInfoVO.orderId, "quick_type" to mQRScanType.qrScanVO.quickType, "qrcode" to qrcode)
            )
        }
        if (response.isSuccess) {
            (response.data as? String)?.let { recordCapture(frame, it) }
            finish(SuccessStepState.INSTANCE)
            return
        }
        switchOffer = (response.data as? Map<*, *>)?.let {
            SwitchAccountParamVO(it["queue_id"]?.toString(), it["flow_id"]?.toString(), it["change_order_remark"]?.toString().orEmpty())
        }
        finish(CancelledState(response.message ?: "扫码上号失败", dismissFloating = true))
    }

    /** Uploads the screen the code was read from; QRScanUploadCallback records it with the scan. */
    private suspend fun recordCapture(frame: Bitmap, scanId: String) {
        val file = File(cacheDir, "qrscan_$scanId.png")
        QRScanViewModel.uploadScreen(frame, file, QRScanUploadCallback(file, this, scanId, file.name))
    }

    private fun finish(step: StepState) {
        stopScan()
        stopService(Intent(this, ComplaintService::class.java))
        valueAnimator?.removeAllListeners()
        valueAnimator?.cancel()
        ObjectAnimator.ofFloat(floatingBinding.ivAnimate, "alpha", 1f, 0f).setDuration(300).apply {
            addListener(HideFloatingListener(this@QRScanHoldService))
        }.start()
        events.value = step
    }

    /** The float once its animation is hidden: gone when the scan is done. */
    fun updateFloatingView(done: Boolean) {
        if (done) {
            window?.cancel()
            window = null
            stopSelf()
        }
    }

    fun playChainedAnimation(items: List<Any>, index: Int, extraItems: List<Any>?) =
        playStep(items[index] as StepItemVO, ChainedListAnimationListener(index, items, this, extraItems))

    fun playLoopAnimation(items: List<Any>, index: Int) =
        playStep(items[index] as StepItemVO, NextItemAnimationListener(index, items, this))

    /** Plays the float's animation on to the step's progress, in the step's time. */
    private fun playStep(item: StepItemVO, listener: AnimatorListenerAdapter) {
        val view = floatingBinding.ivAnimate
        valueAnimator = ValueAnimator.ofFloat(view.progress, item.progress / 100f).setDuration(item.duration).apply {
            addUpdateListener { view.progress = it.animatedValue as Float }
            addListener(listener)
            start()
        }
    }

    /** An animation of view from one progress to another that, once ended, loops its last part. */
    fun createAnimator(view: LottieAnimationView, from: Float, to: Float, onEnd: (() -> Unit)?): ValueAnimator =
        ValueAnimator.ofFloat(from, to).setDuration(1500).apply {
            addUpdateListener { view.progress = it.animatedValue as Float }
            addListener(EndAnimationListener(onEnd, this@QRScanHoldService, view))
        }

    override fun onDestroy() {
        stopScan()
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_TYPE = "qrScanType"
        private const val EXTRA_RESULT_CODE = "resultCode"
        private const val EXTRA_DATA = "data"
        private const val EXTRA_STEPS = "stepsConfig"

        /** The scan's last word: a StepState when it ended, ApplyMediaProjectionPermission to be granted again. */
        val events = MutableStateFlow<Any?>(null)

        /** The account switch the server offers after the order's account could not log in with the code. */
        var switchOffer: SwitchAccountParamVO? = null

        fun start(context: Context, type: QRScanType, result: MediaProjectionResult, steps: FBProcessStepsConfigVO?) {
            events.value = null
            switchOffer = null
            context.startService(
                Intent(context, QRScanHoldService::class.java).putExtra(EXTRA_TYPE, type)
                    .putExtra(EXTRA_RESULT_CODE, result.resultCode).putExtra(EXTRA_DATA, result.data)
                    .putExtra(EXTRA_STEPS, QuamedexGameCore.instance.gson.toJson(steps))
            )
        }
    }
}
