package com.quamedex.autologin.cloudgame.huoshan

import androidx.lifecycle.MutableLiveData
import com.quamedex.autologin.StandIn
import com.quamedex.shadow.api.lib.GameInfoVO
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The huoshan cloud screen's model: the order's end closes the cloud game. */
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
    fun theOrdersEndOverTheWebsocketClosesThePlayingCloudGame() {
        val vm = model("UC6003")
        vm.readyPlay(StandIn.app())
        StandIn.server.order("UC6003").addProperty("end_time", System.currentTimeMillis() / 1000 - 1)
        val exit = StandIn.awaitValue(15_000) { vm.exitEvent.value }
        assertEquals("订单结束", exit!!.data.getStringExtra("reason"))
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
