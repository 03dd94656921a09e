package com.quamedex.autologin.qrscan

import com.quamedex.autologin.core.arch.QLApiResponse
import com.quamedex.autologin.core.utils.ServiceProvider
import okhttp3.MultipartBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/** The scan login: the order's queue, whether its login token still holds, and the login code read from the screen. */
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

    /**
     * The game's login code (qrcode) for the order's account to confirm; data is the scan's id, or
     * on a failed login the account switch on offer (queue_id, flow_id, change_order_remark).
     */
    @POST("Appv2/Scan/submitQrcode")
    @FormUrlEncoded
    suspend fun submitQrcode(@FieldMap params: Map<String, Any>): QLApiResponse<Any>

    /** The screen the code was read from; data is its address. */
    @POST("Appv2/Scan/uploadImg")
    @Multipart
    suspend fun uploadImg(@Part file: MultipartBody.Part): QLApiResponse<String>

    /** The scan's record for the risk check: the screen's address (img), "" when it could not be uploaded. */
    @POST("Appv2/Scan/recordQuickQrcodeRisk")
    @FormUrlEncoded
    suspend fun recordQuickQrcodeRisk(@FieldMap params: Map<String, Any>): QLApiResponse<Any>

    /** The order's screen (img) that the user reports as wrong; the status is the server's code for it, 3 to send again. */
    @POST("Appv2/Scan/reportOrderAbnormalImg")
    @FormUrlEncoded
    suspend fun reportOrderAbnormalImg(@FieldMap params: Map<String, Any>): QLApiResponse<Any>

    companion object {
        val service: QRScanApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ServiceProvider.instance.get(QRScanApi::class.java)
        }
    }
}
