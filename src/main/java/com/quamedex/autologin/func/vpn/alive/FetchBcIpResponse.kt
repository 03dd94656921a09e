/*
 * Fetches realUrl through VpnApi.service and returns the raw Retrofit string response.
 */
package com.quamedex.autologin.func.vpn.alive

import com.quamedex.autologin.func.vpn.VpnApi

import retrofit2.Response

internal suspend fun fetchBcIpResponse(realUrl: String): Response<String> {
    return VpnApi.service.fetchUrl(realUrl)
}
