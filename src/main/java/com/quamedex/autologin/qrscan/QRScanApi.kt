package com.quamedex.autologin.qrscan

import com.quamedex.autologin.core.arch.QLApiResponse
import com.quamedex.autologin.core.utils.ServiceProvider
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The scan login's order queue: whether the order's login token still holds. */
@JvmSuppressWildcards
interface QRScanApi {
    /** status 1 waiting (data.is_lock "1" when the scan is locked), 2 token expired (data.verify_url), 3 valid, 0 or 4 error. */
    @POST("Appv2/Scan/queryOrderQueue")
    @FormUrlEncoded
    suspend fun queryOrderQueue(@FieldMap params: Map<String, Any>): QLApiResponse<Any>

    /** The captcha's result (verify_data) for the order's token. */
    @POST("Appv2/Scan/submitOrderQueue")
    @FormUrlEncoded
    suspend fun submitOrderQueue(@FieldMap params: Map<String, Any>): QLApiResponse<Any>

    companion object {
        val service: QRScanApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ServiceProvider.instance.get(QRScanApi::class.java)
        }
    }
}
