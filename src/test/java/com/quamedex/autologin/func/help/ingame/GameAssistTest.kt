/*
 * Tests the in-game assist screen opened from its view link. Each test first logs an order in
 * through the page bridge, builds GameAssistActivity from the link, confirms the leave tip dialog
 * and waits for the screen to finish. While it waits, the helper records whether the leave layout
 * ever became visible. The status text then tells success from refusal. The success test also
 * checks the view model's reset timer and that destroying the screen leaves its event LiveData
 * with no observers.
 */
package com.quamedex.autologin.func.help.ingame

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.quamedex.autologin.StandIn
import com.quamedex.autologin.core.widget.QLTipDialog
import com.quamedex.autologin.thirdsdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/** The in-game assist as the game opens it, for the order that was logged in last. */
@RunWith(RobolectricTestRunner::class)
class GameAssistTest {
    private val app = StandIn.app().also { shadowOf(it).grantPermissions(Manifest.permission.RECORD_AUDIO) }

    /**
     * This is a field so a test can destroy the activity only after the assertions that still need
     * it alive.
     */
    private lateinit var opened: ActivityController<GameAssistActivity>

    /** Logs code in, opens the assist from the game's link and confirms it; the screen once it closed. */
    private fun assist(code: String, waited: MutableList<Boolean>): GameAssistActivity {
        // The assist applies to the order logged in last, so this login must succeed (-1) before
        // the screen opens.
        assertEquals(-1, StandIn.upAccount(StandIn.home(), code).first)
        opened = Robolectric.buildActivity(GameAssistActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("qlgassist://assist"))).setup()
        val screen = opened.get()
        val tip = StandIn.awaitValue { screen.supportFragmentManager.findFragmentByTag("ql_gassist_leave") as? QLTipDialog }!!
        (tip.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.awaitValue(15_000) {
            // The check runs on every poll, so a single true entry shows the leave layout was
            // visible at least once before the screen finished.
            if (screen.findViewById<View>(R.id.leave_layout).visibility == View.VISIBLE) waited += true
            screen.isFinishing.takeIf { it }
        }
        return screen
    }

    @Test
    fun theOwnersAssistInGameEndsTheWait() {
        val waited = mutableListOf<Boolean>()
        val screen = assist("UC8003", waited)
        assertTrue(screen.isFinishing)
        assertTrue(waited.isNotEmpty())
        val vm = ViewModelProvider(screen)[GameAssistVM::class.java]
        assertTrue(vm.resetTimer is DelayedResetTimer)
        assertEquals("号主协助成功", screen.findViewById<TextView>(R.id.status_text).text.toString())
        opened.destroy()
        // Destroying the screen must drop its observer, or the view model would keep a reference
        // to a destroyed activity.
        assertFalse(vm.eventsLiveData.hasObservers())
    }

    @Test
    fun aRefusedAssistInGameSaysWhy() {
        val screen = assist("UC8004", mutableListOf())
        assertEquals("号主拒绝协助", screen.findViewById<TextView>(R.id.status_text).text.toString())
    }
}
