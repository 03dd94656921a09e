package com.quamedex.autologin.cloudgame.huoshan

import android.Manifest
import androidx.lifecycle.MutableLiveData
import com.elbetor.ra.webview.WebAppInterface
import com.quamedex.autologin.StandIn
import com.quamedex.shadow.api.lib.GameInfoVO
import com.quamedex.standin.GameHosts
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The huoshan cloud screen and its model: the order's end closes the cloud game. */
@RunWith(RobolectricTestRunner::class)
class HuoShanViewModelTest {
    private fun model(code: String) = HuoShanViewModel().apply {
        StandIn.home()
        val order = StandIn.server.order(code)
        state = GameState(
            GameInfoVO(orderId = order.get("order_id").asString, unlockCode = code, gamePkg = order.get("game_pkg").asString),
            HuoShanVO(quickTypeSub = "account", userId = "u-$code", userType = "player")
        )
        roundInfo = MutableStateFlow(HuoShanRoundInfo())
        roundState = roundInfo
        exitEvent = MutableLiveData()
    }

    @Test
    fun aHuoshanOrderPlaysInItsCloudScreenUntilTheOrderEnds() {
        shadowOf(StandIn.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = StandIn.home()
        (shadowOf(home.binding.webView).getJavascriptInterface("Android") as WebAppInterface).upAccount("UC2001")
        val opened = StandIn.awaitValue { shadowOf(home).nextStartedActivityForResult }!!
        val screen = Robolectric.buildActivity(HuoShanCloudActivity::class.java, opened.intent).setup().get()
        assertTrue(GameHosts.cloudSessions().any { it.startsWith("huoshan:huoshan-") })
        val order = StandIn.server.order("UC2001")
        assertEquals("1000", StandIn.awaitValue { order.getAsJsonArray("reports")?.get(0)?.asJsonObject?.get("event")?.asString })
        order.addProperty("end_time", System.currentTimeMillis() / 1000 - 1)
        StandIn.awaitValue(15_000) { screen.isFinishing.takeIf { it } }
        shadowOf(home).receiveResult(opened.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        val callback = StandIn.awaitValue { StandIn.upAccountCallback(home, "UC2001") }!!
        assertTrue(callback, callback.startsWith("window.AndroidCallback('upAccount',0,") && callback.contains("\"message\":\"订单结束\""))
    }

    @Test
    fun anEndedOrderIsNotPlayedAndAnUnknownUserTypeLeaves() {
        val vm = model("UC5001")
        vm.checkOrderValid()
        assertEquals("订单异常/到期", StandIn.awaitValue { vm.exitEvent.value }!!.data.getStringExtra("reason"))
        val host = model("UC2001").apply { state = state.copy(huoShanVO = state.huoShanVO.copy(userType = "guest")) }
        host.readyPlay(StandIn.app())
        assertEquals("用户类型异常", StandIn.awaitValue { host.exitEvent.value }!!.data.getStringExtra("reason"))
    }
}
