/*
 * Logs and tracks a reconnect after a broken connection, then sets the service's retryCount to
 * zero and calls retryGetVpnRealIp with currentIp and isFailure false.
 */
package com.quamedex.autologin.func.vpn.alive

import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.tracking.EventTracker

internal suspend fun reconnectVpnNow(currentIp: String, service: VpnAliveService) {
    AppLogger.t("vpn").d("VPN-发起重连(连接中断),立即重连")
    EventTracker.track(
        "VPN加速器", "VPN-发起重连(连接中断)",
        label = currentIp,
        game = service.gameInfo?.toEventProperties()
    )
    service.retryCount = 0 // 重置计数
    service.retryGetVpnRealIp(currentIp, isFailure = false)
}
