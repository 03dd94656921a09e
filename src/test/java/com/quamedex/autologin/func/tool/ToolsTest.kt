/*
 * Tests the renewal tool around an order. Robolectric only records the service commands that a
 * login sends, so the helper replays each one on a fresh ToolsService and keeps the last command
 * that asked to show the floating icon. The detail screen, ToolsActivity, is opened for an order
 * id, and the tests read its countdown, price and tips. A relet is driven through its confirm
 * dialog and a refused relet through the view model. The timer tests move the server's end time
 * and watch the floating window and the service commands that follow.
 */
package com.quamedex.autologin.func.tool

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.quamedex.autologin.StandIn
import com.quamedex.autologin.func.tool.vm.ReletError
import com.quamedex.autologin.func.tool.vm.ToolsVM
import com.quamedex.autologin.thirdsdk.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.ShadowToast

/** The renewal tool: the floating icon after a login, its detail screen, relets and the order's end. */
@RunWith(RobolectricTestRunner::class)
class ToolsTest {
    private val app = StandIn.app()

    /**
     * Overlay drawing is allowed so the floating icon can be added as a window.
     */
    init {
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    /** Runs the tool service commands the code has sent so far; the last one that showed the icon. */
    private fun runServiceCommands(): Intent? {
        // This holds the last command with showFloat set. A later command without the flag does
        // not clear it.
        var shown: Intent? = null
        while (true) {
            // A null from awaitValue after 2 seconds with no new command ends the replay.
            val intent = StandIn.awaitValue(2_000) { shadowOf(app).nextStartedService } ?: return shown
            // Each command gets a new service instance, so onCreate and onStartCommand run again
            // with start id 1.
            Robolectric.buildService(ToolsService::class.java, intent).create().startCommand(0, 1)
            if (intent.getBooleanExtra("showFloat", false)) shown = intent
        }
    }

    private fun openPanel(orderId: String): ToolsActivity {
        StandIn.home()
        val panel = Robolectric.buildActivity(ToolsActivity::class.java, Intent().putExtra("orderId", orderId)).setup().get()
        // The order id appearing in its view marks the detail as loaded.
        StandIn.awaitValue { panel.findViewById<TextView>(R.id.tv_order_id)?.takeIf { it.text == orderId } }
        return panel
    }

    @Test
    fun theIconFloatsAfterALoginOnlyForOrdersWithTheTool() {
        val home = StandIn.home()
        assertEquals(-1, StandIn.upAccount(home, "UC6002").first)
        // The order behind UC6002 has no tool: no command shows the icon, and none is floating.
        assertEquals(null, runServiceCommands())
        assertFalse(QlTools.isShow())

        assertEquals(-1, StandIn.upAccount(home, "UC6001").first)
        // Order 9501 belongs to UC6001.
        assertEquals("9501", runServiceCommands()!!.getStringExtra("orderId"))
        assertTrue(StandIn.awaitValue { QlTools.isShow().takeIf { it } } == true)
    }

    @Test
    fun thePanelCountsDownAndWarnsInTheLastQuarterHour() {
        val panel = openPanel("9501")
        assertEquals("¥2.5", panel.findViewById<TextView>(R.id.tv_price).text.toString())
        assertEquals("00", panel.findViewById<TextView>(R.id.hours).text.toString())
        // With hours at 00 and 1 to 10 minutes left, the end falls inside the last quarter hour,
        // so the warning tip must be visible.
        assertTrue(panel.findViewById<TextView>(R.id.minutes).text.toString().toInt() in 1..10)
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.ll_tip).visibility)
        // the detail names no discount price and no rejection reason: their defaults hold
        val detail = ViewModelProvider(panel)[ToolsVM::class.java].renterDetail!!
        assertEquals(-100f, detail.discountPrice, 0f)
        assertEquals("", detail.cardReason)
    }

    @Test
    fun aReletMovesTheEndAndARefusedOneClosesThePanel() {
        val panel = openPanel("9502")
        panel.findViewById<View>(R.id.tv_relet).performClick()
        val confirm = StandIn.awaitValue { panel.findViewById<View>(R.id.title_text) }!!
        // The confirm dialog shows the price with two decimals.
        assertEquals("2.50", panel.findViewById<TextView>(R.id.subtitle_text).text.toString())
        confirm.performClick()
        // The hours are read only once btn_toast is visible, so they already show the end moved by
        // the relet.
        val hours = StandIn.awaitValue {
            panel.findViewById<View>(R.id.btn_toast)?.takeIf { it.visibility == View.VISIBLE }
                ?.let { panel.findViewById<TextView>(R.id.hours).text.toString() }
        }
        assertEquals("02", hours)

        val vm = ViewModelProvider(panel)[ToolsVM::class.java]
        // A second relet of 24 hours is submitted straight to the view model. The refusal must
        // post a ReletError, show its message as a toast and close the panel.
        vm.submitOrder(mutableMapOf("orderId" to "9502", "rentType" to 1, "rentHours" to "24", "version" to "1", "async_order" to 1), 1, "24")
        StandIn.awaitValue { vm.detail.value?.takeIf { it is ReletError } }
        assertEquals("超出可续租时长", ShadowToast.getTextOfLatestToast())
        assertTrue(panel.isFinishing)
    }

    @Test
    fun theTimerTipsAQuarterHourBeforeTheEndAndStopsTheToolAtIt() = runBlocking<Unit> {
        StandIn.home()
        QlTools.show(app)
        StandIn.awaitValue { QlTools.isShow().takeIf { it } }
        val order = StandIn.server.order("UC6003")
        // With the end 15 minutes and 5 seconds ahead, the timer should pass the quarter-hour mark
        // within the 15-second wait.
        order.addProperty("end_time", System.currentTimeMillis() / 1000 + 15 * 60 + 5)
        ToolsVM.startTimer("9503")
        // The floating views live in the window manager, not in an activity, so they are looked up
        // there.
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))
        val tip = StandIn.awaitValue(15_000) {
            windows.views.firstNotNullOfOrNull { it.findViewById<View>(R.id.ll_tip_2) }?.takeIf { it.visibility == View.VISIBLE }
        }
        assertTrue(tip != null)
        // With the end only 2 seconds ahead, reaching it must send the service a command with
        // stopService set.
        order.addProperty("end_time", System.currentTimeMillis() / 1000 + 2)
        ToolsVM.startTimer("9503")
        val stop = StandIn.awaitValue(8_000) { shadowOf(app).nextStartedService?.takeIf { it.getBooleanExtra("stopService", false) } }
        assertTrue(stop != null)
    }
}
