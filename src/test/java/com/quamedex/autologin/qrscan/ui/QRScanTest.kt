package com.quamedex.autologin.qrscan.ui

import android.app.Activity
import android.content.Intent
import com.elbetor.ra.MainActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.quamedex.autologin.StandIn
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** The scan login from the page: the queue holds the token, the capture is granted, the login code on screen logs the account in. */
@RunWith(RobolectricTestRunner::class)
class QRScanTest {
    /** Frames come on the looper's clock: the float's endless animation must not run the clock on by itself. */
    @Before
    fun framesOnTheClock() {
        ShadowChoreographer.setPaused(true)
    }

    @After
    fun blankScreen() {
        System.clearProperty("quamedex.capture.screen")
    }

    /** The device: grants the capture when asked and runs the hold service that the SDK starts. */
    private fun device(home: MainActivity) {
        shadowOf(home).nextStartedActivityForResult?.let { shadowOf(home).receiveResult(it.intent, Activity.RESULT_OK, Intent()) }
        shadowOf(home.application).nextStartedService?.takeIf { it.component?.className == QRScanHoldService::class.java.name }?.let { Robolectric.buildService(QRScanHoldService::class.java, it).create().startCommand(0, 1) }
    }

    @Test
    fun theLoginCodeOnScreenLogsTheAccountIn() {
        val matrix = QRCodeWriter().encode("https://login.example/qr?code=9311", BarcodeFormat.QR_CODE, 240, 240)
        val screen = BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 240) for (y in 0 until 240) screen.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        val file = File.createTempFile("screen", ".png").also { ImageIO.write(screen, "png", it) }
        System.setProperty("quamedex.capture.screen", file.path)
        val home = StandIn.home()

        assertEquals(-1, StandIn.upAccount(home, "UC4101") { device(home) }.first)
        val scan = StandIn.server.order("UC4101").getAsJsonObject("scan")
        assertEquals("https://login.example/qr?code=9311", scan.get("qrcode").asString)
        assertTrue(StandIn.awaitValue { scan.get("img")?.asString }!!.contains("/scans/"))
    }

    @Test
    fun aScreenWithoutACodeTimesOut() {
        val home = StandIn.home()
        val (state, message) = StandIn.upAccount(home, "UC4101") { device(home) }
        assertEquals(0, state)
        assertTrue(message, message.startsWith("识别二维码超时"))
    }
}
