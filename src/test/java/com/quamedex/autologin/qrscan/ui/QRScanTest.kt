/*
 * Tests the scan login started from the page. StandIn.screenShowing sets what the capture sees,
 * and StandIn.scanDevice drives the capture, with or without the grant. upAccount returns the
 * login's state and message. The tests check a successful scan with its tips and floating
 * animation, a refused capture, a screen with no code that times out, and a complaint that sends a
 * screenshot and shows the server's answer.
 */
package com.quamedex.autologin.qrscan.ui

import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.elbetor.ra.webview.WebAppInterface
import com.quamedex.autologin.StandIn
import com.quamedex.autologin.thirdsdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The scan login from the page: the queue holds the token, the capture is granted, the login code on screen logs the account in. */
@RunWith(RobolectricTestRunner::class)
class QRScanTest {
    @Test
    fun theLoginCodeOnScreenLogsTheAccountInAfterTheQueuesWaitAndLock() {
        // The server must later record this same link as the scanned code.
        StandIn.screenShowing("https://login.example/qr?code=9314")
        val home = StandIn.home()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(home.application.getSystemService(WindowManager::class.java))
        val seen = mutableSetOf<String>()
        // The block passed to upAccount keeps feeding the capture and collects what the floating
        // windows show: each tip text, and whether the animation is playing.
        val login = StandIn.upAccount(home, "UC4104") {
            StandIn.scanDevice(home)
            windows.views.forEach { view ->
                view.findViewById<TextView>(R.id.desc_tips2)?.let { seen += it.text.toString() }
                view.findViewById<LottieAnimationView>(R.id.iv_animate)?.takeIf { it.composition != null && it.progress > 0f }?.let { seen += "float moving" }
            }
        }
        assertEquals(-1, login.first)
        // The locked tip and the moving float must each have been seen at some point; on failure
        // the message lists what was seen.
        assertTrue(seen.toString(), seen.containsAll(listOf(home.getString(R.string.qs_rebind_locked), "float moving")))
        // The scan timeout is 90 seconds.
        assertEquals(90L, QRScanViewModel.scanTimeoutSeconds)
        val scan = StandIn.server.order("UC4104").getAsJsonObject("scan")
        assertEquals("https://login.example/qr?code=9314", scan.get("qrcode").asString)
        // The uploaded screenshot path must contain /scans/.
        assertTrue(StandIn.awaitValue { scan.get("img")?.asString }!!.contains("/scans/"))
    }

    @Test
    fun aRefusedCaptureEndsTheLogin() {
        val home = StandIn.home()
        // A refused capture must end the login with state 0 and this message.
        assertEquals(0 to "您取消了识别二维码登录[2]", StandIn.upAccount(home, "UC4101") { StandIn.scanDevice(home, grant = false) })
    }

    @Test
    fun aScreenWithoutACodeTimesOut() {
        // With no code on screen, the scan can only end by timing out.
        StandIn.screenShowing(null)
        val home = StandIn.home()
        val (state, message) = StandIn.upAccount(home, "UC4101") { StandIn.scanDevice(home) }
        assertEquals(0, state)
        assertTrue(message, message.startsWith("识别二维码超时"))
    }

    @Test
    fun aComplaintDuringTheScanSendsTheScreenAndShowsTheAnswer() {
        StandIn.screenShowing(null)
        val home = StandIn.home()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(home.application.getSystemService(WindowManager::class.java))
        (shadowOf(home.binding.webView).getJavascriptInterface("Android") as WebAppInterface).upAccount("UC4101")
        // Each poll feeds the capture, finds the complaint float, and clicks its button only while
        // the answer text is still empty. The poll returns the text once the answer appears.
        val answer = StandIn.awaitValue {
            StandIn.scanDevice(home)
            windows.views.firstOrNull { it.findViewById<View>(R.id.tv_show) != null }?.let { float ->
                val text = float.findViewById<TextView>(R.id.tv).text.toString()
                float.findViewById<Button>(R.id.btn).takeIf { it.isEnabled && text.isEmpty() }?.performClick()
                text.ifEmpty { null }
            }
        }
        // the scan goes on until it times out
        StandIn.awaitValue(20_000) { StandIn.upAccountCallback(home, "UC4101") }
        assertEquals("已收到截图，客服正在核实", answer)
        // The complaint the server received must point to a screenshot under /scans/.
        assertTrue(StandIn.server.order("UC4101").getAsJsonArray("complaints").last().asString.contains("/scans/"))
    }
}
