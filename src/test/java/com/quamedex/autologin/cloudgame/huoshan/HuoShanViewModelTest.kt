/*
 * Tests the huoshan cloud-game path from both ends. play() grants permissions, asks for the
 * account through the bridge and builds the screen from the intent started for a result. ended()
 * waits for that screen to finish, passes its result to MainActivity and reads the page's
 * upAccount callback. model() builds a HuoShanViewModel straight from the server's order, so it
 * can be tested without a screen.
 */
package com.quamedex.autologin.cloudgame.huoshan

import android.Manifest
import androidx.lifecycle.MutableLiveData
import com.elbetor.ra.MainActivity
import com.elbetor.ra.webview.WebAppInterface
import com.quamedex.autologin.StandIn
import com.quamedex.shadow.api.lib.GameInfoVO
import com.quamedex.standin.GameHosts
import java.io.File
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
    /**
     * home() runs first so the agreement, network and signature are in place; roundState and
     * roundInfo share one flow.
     */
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

    /** The page's upAccount of code on home: the cloud screen it opens. */
    private fun play(home: MainActivity, code: String): HuoShanCloudActivity {
        shadowOf(StandIn.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        (shadowOf(home.binding.webView).getJavascriptInterface("Android") as WebAppInterface).upAccount(code)
        val opened = StandIn.awaitValue { shadowOf(home).nextStartedActivityForResult }!!
        return Robolectric.buildActivity(HuoShanCloudActivity::class.java, opened.intent).setup().get()
    }

    /** Waits until screen closes and hands its result to home: the page's upAccount callback. */
    private fun ended(home: MainActivity, code: String, screen: HuoShanCloudActivity): String {
        // The result exists only once the screen is finishing.
        StandIn.awaitValue(15_000) { screen.isFinishing.takeIf { it } }
        shadowOf(home).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        return StandIn.awaitValue { StandIn.upAccountCallback(home, code) }!!
    }

    @Test
    fun aHuoshanOrderPlaysInItsCloudScreenUntilTheOrderEnds() {
        val home = StandIn.home()
        val screen = play(home, "UC2001")
        assertTrue(GameHosts.cloudSessions().any { it.startsWith("huoshan:huoshan-") })
        val order = StandIn.server.order("UC2001")
        // The first report the order receives must carry event 1000.
        assertEquals("1000", StandIn.awaitValue { order.getAsJsonArray("reports")?.get(0)?.asJsonObject?.get("event")?.asString })
        // the host's VPN state and its screenshot reach the model; Qiniu cannot be reached, so the shot stays
        assertEquals("加速成功", StandIn.awaitValue { order.getAsJsonArray("reportVpnLog")?.get(0)?.asJsonObject?.get("remark")?.asString })
        // The file named in the first upload-token request must exist under the screen's cacheDir.
        val shot = StandIn.awaitValue { order.getAsJsonArray("getUploadToken")?.get(0)?.asJsonObject?.get("full_file_name")?.asString }!!
        assertTrue(File(screen.cacheDir, shot).exists())
        // end_time is in seconds, and one second before now makes the order ended.
        order.addProperty("end_time", System.currentTimeMillis() / 1000 - 1)
        val callback = ended(home, "UC2001", screen)
        assertTrue(callback, callback.startsWith("window.AndroidCallback('upAccount',0,") && callback.contains("\"message\":\"订单结束\""))
    }

    @Test
    fun aHostSessionEndsWithItsOpeningOrItsPlayTimeAndAnOfflineOrderByItsMatch() {
        val home = StandIn.home()
        val opened = play(home, "UC2003")
        // UC2003 ends with state -1, and its result intent carries the url and cloud_data extras.
        assertTrue(ended(home, "UC2003", opened).startsWith("window.AndroidCallback('upAccount',-1,"))
        assertEquals("https://open-api.service.example/cloud/open/9103", shadowOf(opened).resultIntent.getStringExtra("url"))
        assertTrue(shadowOf(opened).resultIntent.hasExtra("cloud_data"))
        assertTrue(ended(home, "UC2004", play(home, "UC2004")).contains("\"message\":\"开通超时\""))
        assertTrue(ended(home, "UC2007", play(home, "UC2007")).startsWith("window.AndroidCallback('upAccount',0,'{\"code\":\"UC2007\",\"state\":0,\"message\":\"开通失败\"}')"))
        // Each of these orders expects its own reason, and the in_game flag of its first
        // cloudOffline report: "1" for UC2005, "0" for UC2006.
        for ((code, inGame, reason) in listOf(Triple("UC2005", "1", "王者荣耀:订单被投诉"), Triple("UC2006", "0", "王者荣耀:结束对局"))) {
            val screen = play(home, code)
            val order = StandIn.server.order(code)
            order.addProperty("end_time", System.currentTimeMillis() / 1000 - 1)
            assertTrue(ended(home, code, screen).contains("\"message\":\"$reason\""))
            assertEquals(inGame, order.getAsJsonArray("cloudOffline")[0].asJsonObject.get("in_game").asString)
        }
    }

    @Test
    fun anEndedOrderIsNotPlayedAndAnUnknownUserTypeLeaves() {
        val vm = model("UC5001")
        vm.checkOrderValid()
        // The order of UC5001 is already over, so checkOrderValid posts an exit whose intent holds
        // the reason. An unknown user type makes readyPlay exit the same way.
        assertEquals("订单异常/到期", StandIn.awaitValue { vm.exitEvent.value }!!.data.getStringExtra("reason"))
        val host = model("UC2001").apply { state = state.copy(huoShanVO = state.huoShanVO.copy(userType = "guest")) }
        host.readyPlay(StandIn.app())
        assertEquals("用户类型异常", StandIn.awaitValue { host.exitEvent.value }!!.data.getStringExtra("reason"))
    }
}
