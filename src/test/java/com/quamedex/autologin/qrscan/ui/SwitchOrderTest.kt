package com.quamedex.autologin.qrscan.ui

import android.content.Intent
import com.quamedex.autologin.core.QuamedexGameCore
import com.elbetor.ra.MainActivity
import com.elbetor.ra.webview.WebAppInterface
import com.quamedex.autologin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The one-click account switch dialog that a scan login offers when the order's QQ account failed, answered by the server's switch. */
@RunWith(RobolectricTestRunner::class)
class SwitchOrderTest {
    /** Scans the code of an order whose account fails, accepts the offered switch; its text once the switch ended. */
    private val controller = StandIn.homeController()
    private val home = controller.get().also {
        // the SDK keeps the first Application of the JVM, while Robolectric makes one per test: the links open from this test's
        QuamedexGameCore::class.java.getDeclaredField("context").apply { isAccessible = true }.set(QuamedexGameCore.instance, it.application)
    }

    private fun switch(code: String): Pair<QQSwitchOrderDialogFragment, String> {
        StandIn.screenShowing("https://login.example/qr?code=$code")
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

    /** The first activity the app started since the last look that matches, if any. */
    private fun started(match: (Intent) -> Boolean): Intent? =
        generateSequence { shadowOf(home.application).nextStartedActivity }.firstOrNull(match)

    @Test
    fun anAcceptedSwitchLogsTheNewOrderIn() {
        val (dialog, text) = switch("UC4102")
        assertEquals("恭喜换号成功", text)
        // the switching countdown ended with the switch: the success label keeps its own countdown
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals("5s 后自动上号", dialog.binding.tvErrorLabel.text.toString())
        assertEquals("立即上号", dialog.binding.btnRight.text.toString())
        dialog.binding.btnRight.performClick()
        val link = started { it.data?.scheme == "shq" }
        assertEquals("shq://app.example/launch?code=UC4101&ql_imme=1", link?.dataString)
        controller.newIntent(link!!)
        val login = StandIn.awaitValue(20_000) { StandIn.scanDevice(home); StandIn.upAccountCallback(home, "UC4101") }
        assertTrue(login!!.startsWith("window.AndroidCallback('upAccount',-1,"))
    }

    @Test
    fun aFailedSwitchSaysWhyAndOffersTheRentHall() {
        val (dialog, text) = switch("UC4103")
        assertTrue(text, text.contains("没有可换的同等账号"))
        assertEquals("返回租号大厅", dialog.binding.btnLeft.text.toString())
        dialog.binding.btnLeft.performClick()
        assertEquals("app://app.example/mainActivity", started { it.component?.className == MainActivity::class.java.name }?.dataString?.substringBefore('?'))
    }
}
