package com.quamedex.autologin.qrscan.ui

import com.elbetor.ra.webview.WebAppInterface
import com.quamedex.autologin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The one-click account switch dialog that a scan login offers when the order's QQ account failed, answered by the server's switch. */
@RunWith(RobolectricTestRunner::class)
class SwitchOrderTest {
    /** Scans the code of an order whose account fails, accepts the offered switch; its text once the switch ended. */
    private fun switch(code: String): Pair<QQSwitchOrderDialogFragment, String> {
        StandIn.screenShowing("https://login.example/qr?code=$code")
        val home = StandIn.home()
        (shadowOf(home.binding.webView).getJavascriptInterface("Android") as WebAppInterface).upAccount(code)
        val dialog = StandIn.awaitValue(15_000) {
            StandIn.scanDevice(home)
            home.supportFragmentManager.findFragmentByTag("qq_switch_order") as? QQSwitchOrderDialogFragment
        }!!
        dialog.binding.btnRight.performClick()
        val text = StandIn.awaitValue(20_000) {
            dialog.binding.tvErrorContent.text.toString().takeIf { it.startsWith("恭喜") || it.startsWith("抱歉") || it.contains("没有") }
        }!!
        return dialog to text
    }

    @Test
    fun anAcceptedSwitchOffersTheNewOrder() {
        val (dialog, text) = switch("UC4102")
        assertEquals("恭喜换号成功", text)
        assertEquals("立即上号", dialog.binding.btnRight.text.toString())
    }

    @Test
    fun aFailedSwitchSaysWhyAndOffersTheRentHall() {
        val (dialog, text) = switch("UC4103")
        assertTrue(text, text.contains("没有可换的同等账号"))
        assertEquals("返回租号大厅", dialog.binding.btnLeft.text.toString())
    }
}
