package com.quamedex.autologin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.elbetor.ra.MainActivity
import com.elbetor.ra.uikit.AppCacheUtil
import com.elbetor.ra.webview.WebAppInterface
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.quamedex.autologin.core.widget.QLTipDialog
import com.quamedex.autologin.qrscan.ui.ComplaintService
import com.quamedex.autologin.qrscan.ui.QRScanHoldService
import com.quamedex.autologin.qrscan.ui.ScanUsageGuideActivity
import com.quamedex.standin.StandInServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The server stand-in, one for the test JVM, and a wait that keeps the main looper running. */
object StandIn {
    val server: StandInServer by lazy { StandInServer("stubs/orders.json").also { it.start() } }

    fun app(): Application {
        server
        return RuntimeEnvironment.getApplication()
    }

    /** The device on Wi-Fi with internet, as the app checks it. */
    fun online(context: Context) {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    fun <T> awaitValue(timeoutMs: Long = 10_000, read: () -> T?): T? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            read()?.let { return it }
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        return read()
    }

    /** MainActivity after the agreement, online, with the package signed as on a device. */
    fun home(): MainActivity = homeController().get()

    fun homeController(): ActivityController<MainActivity> {
        val app = app()
        AppCacheUtil(app).SetBoolValue("LAST_AGREEMENT_KEY", true)
        online(app)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("3082"))
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** What the screen shows to the scan login's capture: a login code holding text, or nothing. */
    fun screenShowing(text: String?) {
        if (text == null) {
            System.clearProperty("quamedex.capture.screen")
            return
        }
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val screen = BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 240) for (y in 0 until 240) screen.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        val file = File.createTempFile("screen", ".png").also { ImageIO.write(screen, "png", it) }
        System.setProperty("quamedex.capture.screen", file.path)
    }

    /**
     * The device of a scan login: grants what the SDK asks for (the capture only if grant) and runs
     * the hold service it starts. Frames come on the looper's clock, so the float's endless animation
     * does not run the clock on.
     */
    fun scanDevice(home: MainActivity, grant: Boolean = true) {
        ShadowChoreographer.setPaused(true)
        shadowOf(home).nextStartedActivityForResult?.let {
            val granted = grant || it.intent.component?.className == ScanUsageGuideActivity::class.java.name
            shadowOf(home).receiveResult(it.intent, if (granted) Activity.RESULT_OK else Activity.RESULT_CANCELED, Intent())
        }
        generateSequence { shadowOf(home.application).nextStartedService }.forEach {
            when (it.component?.className) {
                QRScanHoldService::class.java.name -> Robolectric.buildService(QRScanHoldService::class.java, it).create().startCommand(0, 1)
                ComplaintService::class.java.name -> complaint = Robolectric.buildService(ComplaintService::class.java, it).create().startCommand(0, 1)
            }
        }
        generateSequence { shadowOf(home.application).nextStoppedService }.forEach {
            if (it.component?.className == ComplaintService::class.java.name) complaint?.destroy().also { complaint = null }
        }
    }

    /** The complaint float beside the running scan, destroyed when the scan stops it. */
    private var complaint: ServiceController<ComplaintService>? = null

    /** The page's last upAccount callback for the unlock code, null before it came. */
    fun upAccountCallback(activity: MainActivity, code: String): String? =
        shadowOf(activity.binding.webView).lastEvaluatedJavascript?.takeIf { it.startsWith("window.AndroidCallback('upAccount'") && it.contains(code) }

    /** Asks for the unlock code's account as the page does; the page's upAccount callback as (state, message). onWait plays the device meanwhile. */
    fun upAccount(activity: MainActivity, code: String, onDialog: ((QLTipDialog) -> Unit)? = null, onWait: () -> Unit = {}): Pair<Int, String> {
        (shadowOf(activity.binding.webView).getJavascriptInterface("Android") as WebAppInterface).upAccount(code)
        val script = awaitValue(20_000) {
            onWait()
            onDialog?.let { answer -> activity.supportFragmentManager.fragments.filterIsInstance<QLTipDialog>().firstOrNull()?.let(answer) }
            upAccountCallback(activity, code)
        }!!
        val state = script.substringAfter("'upAccount',").substringBefore(",").toInt()
        return state to script.substringAfter("\"message\":\"").substringBefore("\"")
    }
}
