package com.quamedex.autologin.func.vpn.alive

/** What VpnAliveService tells its screen through vpnStateEvents. */
internal open class VpnEvent

/** The accelerator could not be set up; the login goes on without it or stops. */
internal class VpnErrorEvent : VpnEvent()

/** The tunnel is being brought up. */
internal object VpnNotifyEvent : VpnEvent()

internal class VpnToastEvent(val message: String) : VpnEvent()

internal class VpnConnectedEvent(val realIp: String, val bcIp: String, val isReconnect: Boolean) : VpnEvent()
