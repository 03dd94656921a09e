package com.quamedex.autologin.qrscan.ui

import android.widget.TextView
import com.quamedex.autologin.StandIn
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.func.switchaccount.vo.SwitchAccountParamVO
import com.quamedex.autologin.thirdsdk.R
import com.quamedex.shadow.api.lib.GameInfoVO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The one-click account switch dialog, answered by the server's switch of the order. */
@RunWith(RobolectricTestRunner::class)
class SwitchOrderTest {
    /** Shows the dialog for the order, accepts the switch; its text once the switch ended. */
    private fun switch(orderId: String, code: String): Pair<QQSwitchOrderDialogFragment, String> {
        val home = StandIn.home()
        // as after startGame: the host's package secret makes it an authorized client
        QuamedexGameCore.instance.thirdPkgInfo.pkgSecret = "YOUR_PKG_SECRET"
        val dialog = QQSwitchOrderDialogFragment.newInstance(
            GameInfoVO(orderId = orderId, unlockCode = code, quickType = "server", quickTypeSub = "qrcode"),
            SwitchAccountParamVO("q-$orderId", "f-$orderId")
        ) {}
        dialog.showNow(home.supportFragmentManager, "qq_switch")
        dialog.binding.btnRight.performClick()
        val text = StandIn.awaitValue(20_000) {
            dialog.binding.tvErrorContent.text.toString().takeIf { it.startsWith("恭喜") || it.startsWith("抱歉") || it.contains("没有") }
        }!!
        return dialog to text
    }

    @Test
    fun anAcceptedSwitchOffersTheNewOrder() {
        val (dialog, text) = switch("9001", "UC1001")
        assertEquals("恭喜换号成功", text)
        assertEquals("立即上号", dialog.binding.btnRight.text.toString())
    }

    @Test
    fun aFailedSwitchSaysWhyAndOffersTheRentHall() {
        val (dialog, text) = switch("9101", "UC2001")
        assertTrue(text, text.contains("没有可换的同等账号"))
        assertEquals("返回租号大厅", dialog.binding.btnLeft.text.toString())
    }
}
