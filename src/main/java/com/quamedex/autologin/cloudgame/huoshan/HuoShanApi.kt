/*
 * Declares the form-encoded POST requests of the huoshan cloud game to the SDK API, and shares one
 * implementation of them. Each suspend function sends its map as form fields and returns the
 * server's QLApiResponse. The upload-token request types its data as HsFileUploadToken, and the
 * other requests leave it untyped.
 */
package com.quamedex.autologin.cloudgame.huoshan

import com.quamedex.autologin.cloudgame.huoshan.vo.HsFileUploadToken
import com.quamedex.autologin.core.arch.QLApiResponse
import com.quamedex.autologin.core.utils.ServiceProvider
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The huoshan cloud game's requests. */
@JvmSuppressWildcards
interface HuoShanApi {
    /** Whether the order still runs. */
    @POST("Appv2/Cloud/getOrderProcess")
    @FormUrlEncoded
    suspend fun checkOrder(@FieldMap params: Map<String, Any?>): QLApiResponse<Any>

    /**
     * Retrofit throws before sending when a field map holds a null value, so every key passed to
     * these requests needs a value.
     */
    @POST("Appv2/Cloud/reportCloudOpen")
    @FormUrlEncoded
    suspend fun reportCloudOpen(@FieldMap params: Map<String, Any?>): QLApiResponse<Any>

    @POST("Appv2/Cloud/reportResult")
    @FormUrlEncoded
    suspend fun reportResult(@FieldMap params: Map<String, Any?>): QLApiResponse<Any>

    @POST("Appv2/Cloud/reportVpnLog")
    @FormUrlEncoded
    suspend fun reportCloudVpnLog(@FieldMap params: Map<String, Any?>): QLApiResponse<Any>

    @POST("Appv2/Cloud/reportScreenShot")
    @FormUrlEncoded
    suspend fun reportScreenShot(@FieldMap params: Map<String, Any?>): QLApiResponse<Any>

    @POST("Appv2/Cloud/getUploadToken")
    @FormUrlEncoded
    suspend fun getUploadToken(@FieldMap params: Map<String, Any?>): QLApiResponse<HsFileUploadToken>

    /** The order ended: status 0 lets the cloud close now (in_game 1 asks while a match runs). */
    @POST("Appv2/Cloud/cloudOffline")
    @FormUrlEncoded
    suspend fun cloudOffline(@FieldMap params: Map<String, Any?>): QLApiResponse<Any>

    companion object {
        // Built once under a lock on first use, so callers racing on the first access all get the
        // same instance from ServiceProvider.
        val service: HuoShanApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ServiceProvider.instance.get(HuoShanApi::class.java)
        }
    }
}
