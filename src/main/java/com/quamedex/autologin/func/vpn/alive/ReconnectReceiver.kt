/*
 * Handles three broadcast actions for one VpnAliveService. A reconnect request is answered with a
 * receipt broadcast that echoes currentIp. An execute action checks the service's VPN data and
 * game type, then starts reconnectVpnNow on GlobalScope. An exit action is tracked and reported
 * only when its quickType equals the service's game type. Early failures call
 * sendReconnectComplete(false).
 */
package com.quamedex.autologin.func.vpn.alive

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.ext.describeIntent
import com.quamedex.autologin.common.ext.toStateLabel
import com.quamedex.autologin.common.tracking.EventTracker
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.strategy.QuickStrategy

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ReconnectReceiver(val service: VpnAliveService) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        AppLogger.t("vpn").d("onReceive:${intent.action} ${intent.describeIntent()}")
        when (intent.action) {
            "com.quamedex.game.client.vpnproxy.reconnect.request" -> {
                // A missing currentIp becomes an empty string, so the receipt always carries the
                // extra.
                val currentIp = intent.getStringExtra("currentIp") ?: ""
                // The receipt is sent from the core context, not from the context given to
                // onReceive.
                val coreContext = QuamedexGameCore.instance.context
                coreContext.sendBroadcast(
                    Intent("com.quamedex.game.client.fl.vpn.reconnect.receipt")
                        .setPackage(coreContext.packageName)// 限定包名
                        .putExtra("currentIp", currentIp)
                )
            }

            "com.quamedex.game.client.vpnproxy.reconnect.execute" -> {
                val currentIp = intent.getStringExtra("currentIp") ?: ""
                val vpnData = service.vpnData
                // With no VPN data there is nothing to reconnect to, so the event is tracked and
                // the service is told the reconnect failed.
                if (vpnData == null) {
                    EventTracker.track("VPN加速器", "VPN-数据异常-直接上号", label = currentIp, game = service.gameInfo?.toEventProperties())
                    service.sendReconnectComplete(false)
                    return
                }
                val vpnZzInfo = vpnData.vpn_zz_info
                val qlType = service.gameInfo?.qlSupportType
                // A missing vpn_zz_info stops the reconnect only for "2.3-scan" and "vmos". Other
                // types go on with a null vpnZzInfo.
                if (qlType == "2.3-scan" || qlType == "vmos") {
                    if (vpnZzInfo == null) {
                        EventTracker.track("VPN加速器", "VPN-zz未开启-直接上号", label = currentIp, game = service.gameInfo?.toEventProperties())
                        service.sendReconnectComplete(false)
                        return
                    }
                }
                // The flag is cleared right before compareAndSet(false, true). That call therefore
                // fails only if another thread sets the flag to true between these two lines.
                service.reconnectRequested.set(false)
                val canReconnect = service.reconnectRequested.compareAndSet(false, true)
                if (canReconnect) {
                    // GlobalScope lets the suspend work outlive onReceive, and the work is not
                    // tied to the receiver.
                    GlobalScope.launch {
                        reconnectVpnNow(currentIp, service)
                    }
                }
            }

            "com.quamedex.game.client.vpnproxy.exit" -> {
                // The broadcast is ignored unless quickType is one of the four listed types and
                // equals qlSupportType. For example, "vmos" against "1.5-vbox" returns early, and
                // a null quickType returns too.
                val quickType = intent.getStringExtra("quickType")
                if (quickType == "2.3-scan") {
                    if (service.gameInfo?.qlSupportType != "2.3-scan") return
                } else if (quickType == "vmos") {
                    if (service.gameInfo?.qlSupportType != "vmos") return
                } else if (quickType == "1.5-vbox") {
                    if (service.gameInfo?.qlSupportType != "1.5-vbox") return
                } else if (quickType == "1.3-scan") {
                    if (service.gameInfo?.qlSupportType != "1.3-scan") return
                } else {
                    return
                }
                // The mapped screen value is sent with the exit event as quick_type, together with
                // the labelled VPN state.
                val currentScreen = QuickStrategy.toTrackingScreen(quickType)
                EventTracker.track("VPN加速器", "VPN-终止,退出连接",
                    game = service.gameInfo?.toEventProperties(),
                    extra = mapOf(
                        "vpn_state" to service.vpnState?.name.toStateLabel(),
                        "quick_type" to currentScreen
                    ),
                )
                // The exit report runs on GlobalScope after the event is tracked, so onReceive
                // does not wait for it.
                GlobalScope.launch {
                    reportVpnExit()
                }
            }
        }
    }
}
