/*
 * Fetches realUrl through VpnApi.service with a newly created empty parameter map and returns the
 * raw Retrofit string response.
 */
package com.quamedex.autologin.func.vpn.alive

import com.quamedex.autologin.func.vpn.VpnApi

import java.util.LinkedHashMap

import retrofit2.Response

internal suspend fun fetchBcIpResultResponse(realUrl: String): Response<String> {
    return VpnApi.service.fetchUrlWithParams(realUrl, LinkedHashMap<String, Any>())
}
