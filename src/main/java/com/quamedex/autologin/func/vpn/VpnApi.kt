package com.quamedex.autologin.func.vpn

import com.quamedex.autologin.core.arch.QLApiResponse
import com.quamedex.autologin.core.utils.ServiceProvider
import com.quamedex.autologin.func.vpn.vo.VpnDataVO
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The VPN accelerator's requests. The order's VPN data is asked for under three names
 * (getVpnInfo, fetchVpnData, openVpnOrder); all go to the same endpoint.
 */
@JvmSuppressWildcards
interface VpnApi {
    @POST("Appv2/Vpn/openVpnOrder")
    @FormUrlEncoded
    suspend fun openVpnOrder(@FieldMap params: MutableMap<String, Any>): QLApiResponse<VpnDataVO>

    @POST("Appv2/Vpn/openVpnOrder")
    @FormUrlEncoded
    suspend fun getVpnInfo(@FieldMap params: MutableMap<String, Any?>): QLApiResponse<VpnDataVO>

    @POST("Appv2/Vpn/openVpnOrder")
    @FormUrlEncoded
    suspend fun fetchVpnData(@FieldMap params: Map<String, Any>): QLApiResponse<VpnDataVO>

    /** The order's ACL rules file. */
    @GET
    suspend fun requestAcl(@Url url: String): Response<String>

    @GET
    suspend fun fetchUrl(@Url url: String): Response<String>

    @GET
    suspend fun fetchUrlWithParams(@Url url: String, @QueryMap params: Map<String, Any>): Response<String>

    /** Whether the tunnel's exit IP is one of the order's accelerator IPs. */
    @POST("Appv2/Vpn/chkVpnIp")
    @FormUrlEncoded
    suspend fun reportLog(@FieldMap params: MutableMap<String, Any>): QLApiResponse<Any>

    /** The connection's outcome: status 1 or 4 accepts it, 2 asks for a retry. */
    @POST("Appv2/Vpn/reportVpnLog")
    @FormUrlEncoded
    suspend fun checkVpnValid(@FieldMap params: MutableMap<String, Any>): QLApiResponse<Any>

    @POST("Appv2/Vpn/reportVpnExtLog")
    @FormUrlEncoded
    suspend fun reportVpnExtLog(@FieldMap params: MutableMap<String, Any>): QLApiResponse<Any>

    @POST("Appv2/Vpn/reportVpnExtLog")
    @FormUrlEncoded
    suspend fun reportExtLog(@FieldMap params: Map<String, Any>): QLApiResponse<Any>

    /** The IP that the server sees this device come from. */
    @GET("Appv2/Vpn/getRealIp")
    suspend fun getRealIp(): String?

    companion object {
        val service: VpnApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ServiceProvider.instance.get(VpnApi::class.java)
        }
    }
}
