package com.quamedex.autologin.func.vpn.alive

import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The VPN core's state changes for the service: a tunnel that came up ends the service's wait and
 * has its exit IP checked and reported; one that stopped ends the wait as failed.
 */
internal class VpnEventReceiver(private val service: VpnAliveService) : ShadowsocksConnection.Callback {
    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {
        service.setVpnState(state)
        when (state) {
            BaseService.State.Connected -> {
                service.resumeVpnStartContinuation(true)
                GlobalScope.launch {
                    service.bcIp = service.tryGetRealIpAddress()
                    service.reportVpnLogSuccessOrNot(true, msg.orEmpty())
                }
            }
            BaseService.State.Stopped -> service.resumeVpnStartContinuation(false)
            else -> Unit
        }
    }
}
