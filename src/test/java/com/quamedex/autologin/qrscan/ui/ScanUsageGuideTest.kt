/*
 * Tests the usage guide shown before a scan. A scan login started through the page bridge opens
 * ScanUsageGuideActivity for a result. The test builds it from that intent and pages through it,
 * checking the title counter, the per-game show-guide flag in the core cache, the last page's
 * button and the end broadcast. A second test opens the guide with an empty page list and expects
 * it to close at once.
 */
package com.quamedex.autologin.qrscan.ui

import android.content.Intent
import com.elbetor.ra.webview.WebAppInterface
import com.quamedex.autologin.StandIn
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.thirdsdk.R
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The usage guide before a scan: its pages, the per-game toggle and its close. */
@RunWith(RobolectricTestRunner::class)
class ScanUsageGuideTest {
    @Test
    fun theGuidePagesThroughTogglesAndClosesOnTheLastPage() {
        val home = StandIn.home()
        val app = home.application
        // the scan login of UC4101 shows it once the queue holds the token
        (shadowOf(home.binding.webView).getJavascriptInterface("Android") as WebAppInterface).upAccount("UC4101")
        val intent = StandIn.awaitValue { shadowOf(home).nextStartedActivityForResult?.intent }!!
        val guide = Robolectric.buildActivity(ScanUsageGuideActivity::class.java, intent).setup().get()
        // The title is only set once the pages are loaded, so the test waits up to 2 seconds for
        // it.
        StandIn.awaitValue(2_000) { guide.binding.tvTitle.text.takeIf { it.isNotEmpty() } }
        assertEquals("上号操作教程  1/2", guide.binding.tvTitle.text.toString())
        assertTrue(StandIn.awaitValue { guide.binding.viewPager.findViewById<ImageView>(R.id.iv_pic_image)?.drawable } != null)

        val cache = QuamedexGameCore.instance.qlCache
        // Tapping the toggle must store the show-guide flag for the game's package in the cache.
        guide.binding.layoutShowGuide.performClick()
        assertTrue(cache.getIsShowUsageGuide("com.example.legend"))

        guide.binding.tvNext.performClick()
        assertEquals(1, guide.binding.viewPager.currentItem)
        assertEquals("上号操作教程  2/2", guide.binding.tvTitle.text.toString())
        // The next button's label changes on the last page. Tapping it there must finish the guide
        // and broadcast the guide's end.
        StandIn.awaitValue(2_000) { guide.binding.tvNext.text.takeIf { it == "我知道了" } }
        guide.binding.tvNext.performClick()
        assertTrue(guide.isFinishing)
        assertEquals("com.quamedex.game.client.fl.guide.end", shadowOf(app).broadcastIntents.last().action)
    }

    @Test
    fun aGuideWithoutPagesClosesAtOnceAndLeavesNoSession() {
        val app = StandIn.app()
        // An empty guideList leaves nothing to show, so the screen must finish right away without
        // setting the session's guide flag.
        val guide = Robolectric.buildActivity(ScanUsageGuideActivity::class.java,
            Intent(app, ScanUsageGuideActivity::class.java).putExtra("guideList", arrayListOf<String>())).setup().get()
        assertTrue(guide.isFinishing)
        assertFalse(com.quamedex.autologin.common.utils.LoginSession.guideActive)
    }
}
