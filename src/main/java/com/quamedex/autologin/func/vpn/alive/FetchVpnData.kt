/*
 * Passes the given parameter map to VpnApi.service's fetchVpnData and returns the wrapped
 * VpnDataVO response unchanged.
 */
package com.quamedex.autologin.func.vpn.alive

import com.quamedex.autologin.core.arch.QLApiResponse
import com.quamedex.autologin.func.vpn.VpnApi
import com.quamedex.autologin.func.vpn.vo.VpnDataVO

internal suspend fun fetchVpnData(vpnParams: Map<String, Any>): QLApiResponse<VpnDataVO> {
    return VpnApi.service.fetchVpnData(vpnParams)
}
