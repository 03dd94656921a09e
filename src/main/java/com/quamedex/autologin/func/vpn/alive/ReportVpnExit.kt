package com.quamedex.autologin.func.vpn.alive

import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.arch.QLViewModel
import com.quamedex.autologin.thirdsdk.QuamedexGameClient

/** The game left the accelerator: the exit is reported and the VPN service stops. */
internal suspend fun reportVpnExit() {
    val gameInfo = AliveServiceHolder.service?.service?.gameInfo
    QLViewModel.suspendSafeCall {
        reportVpnExtLog(
            mapOf(
                "order_id" to gameInfo?.orderId.orEmpty(),
                "remark" to "exit",
                "type" to 2,
                "quick_version" to QuamedexGameCore.instance.hostAppInfo.quickVersion
            )
        )
    }
    QuamedexGameClient.cancelVpnProxyService()
}
