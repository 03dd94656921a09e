/*
 * Sends the given parameters to VpnApi.service's reportExtLog and returns the response unchanged.
 */
package com.quamedex.autologin.func.vpn.alive

import com.quamedex.autologin.core.arch.QLApiResponse
import com.quamedex.autologin.func.vpn.VpnApi

internal suspend fun reportVpnExtLog(params: Map<String, Any>): QLApiResponse<Any> {
    return VpnApi.service.reportExtLog(params)
}
