/*
 * Runs the owner-assist flow end to end under Robolectric. A page call through the WebView's
 * "Android" bridge asks for an account, and the home screen starts OrderHelpActivity for a result.
 * The helper builds that screen from the recorded intent, waits for it to finish, and passes its
 * result code back to the home screen. Each test then reads the page's upAccount callback, and the
 * tests differ only in the code passed and the outcome they expect.
 */
package com.quamedex.autologin.func.help

import android.Manifest
import android.app.Activity
import android.widget.TextView
import com.elbetor.ra.MainActivity
import com.elbetor.ra.webview.WebAppInterface
import com.quamedex.autologin.StandIn
import com.quamedex.autologin.thirdsdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The owner's assist before a login: OrderHelpActivity as startGame opens it. */
@RunWith(RobolectricTestRunner::class)
class OrderHelpTest {
    /**
     * Recording audio is granted when the test class is built, before either test opens a screen.
     */
    private val app = StandIn.app().also { shadowOf(it).grantPermissions(Manifest.permission.RECORD_AUDIO) }

    /** Asks for the code's account, runs the assist screen it opens; the screen and its result. */
    private fun assist(home: MainActivity, code: String): Pair<OrderHelpActivity, Int> {
        (shadowOf(home.binding.webView).getJavascriptInterface("Android") as WebAppInterface).upAccount(code)
        val request = StandIn.awaitValue { shadowOf(home).nextStartedActivityForResult }!!
        val screen = Robolectric.buildActivity(OrderHelpActivity::class.java, request.intent).setup().get()
        // The assist screen finishes itself when it is done, and the test gives it up to 15
        // seconds.
        StandIn.awaitValue(15_000) { screen.isFinishing.takeIf { it } }
        val result = shadowOf(screen).resultCode
        // Robolectric does not deliver results on its own, so the result is handed to the home
        // screen here; only after that can a page callback appear.
        shadowOf(home).receiveResult(request.intent, result, null)
        return screen to result
    }

    private fun pageResult(home: MainActivity, code: String) = StandIn.awaitValue { StandIn.upAccountCallback(home, code) }!!

    @Test
    fun theOwnersAssistOverTheWebsocketLetsTheLoginGoOn() {
        val home = StandIn.home()
        val (screen, result) = assist(home, "UC8001")
        assertEquals(Activity.RESULT_OK, result)
        assertTrue(screen.findViewById<TextView>(R.id.tv_tips).text.contains("60s"))
        // In the callback, -1 is the state these tests read as a login that went on.
        assertTrue(pageResult(home, "UC8001").startsWith("window.AndroidCallback('upAccount',-1,"))
    }

    @Test
    fun aRefusingOwnerStopsTheLogin() {
        val home = StandIn.home()
        assertEquals(Activity.RESULT_CANCELED, assist(home, "UC8002").second)
        assertTrue(pageResult(home, "UC8002").contains("号主协助未完成[6]"))
    }
}
