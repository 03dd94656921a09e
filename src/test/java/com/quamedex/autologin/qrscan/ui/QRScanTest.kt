package com.quamedex.autologin.qrscan.ui

import com.quamedex.autologin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The scan login from the page: the queue holds the token, the capture is granted, the login code on screen logs the account in. */
@RunWith(RobolectricTestRunner::class)
class QRScanTest {
    @Test
    fun theLoginCodeOnScreenLogsTheAccountIn() {
        StandIn.screenShowing("https://login.example/qr?code=9311")
        val home = StandIn.home()

        assertEquals(-1, StandIn.upAccount(home, "UC4101") { StandIn.scanDevice(home) }.first)
        val scan = StandIn.server.order("UC4101").getAsJsonObject("scan")
        assertEquals("https://login.example/qr?code=9311", scan.get("qrcode").asString)
        assertTrue(StandIn.awaitValue { scan.get("img")?.asString }!!.contains("/scans/"))
    }

    @Test
    fun aScreenWithoutACodeTimesOut() {
        StandIn.screenShowing(null)
        val home = StandIn.home()
        val (state, message) = StandIn.upAccount(home, "UC4101") { StandIn.scanDevice(home) }
        assertEquals(0, state)
        assertTrue(message, message.startsWith("识别二维码超时"))
    }
}
