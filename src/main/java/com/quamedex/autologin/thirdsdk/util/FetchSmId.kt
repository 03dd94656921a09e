package com.quamedex.autologin.thirdsdk.util

import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.arch.QLApiResponse
import com.quamedex.autologin.core.arch.QLViewModel
import com.quamedex.autologin.core.utils.ServiceProvider
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface SmIdApi {
    /** The fingerprint service's device id, decrypted by the server. */
    @POST("Appv2/Device/getSmid")
    @FormUrlEncoded
    suspend fun getSmId(@FieldMap params: Map<String, String>): QLApiResponse<String>
}

/**
 * Asks the server for the device id behind the fingerprint service's smanti_id and keeps it as
 * the smid that requests carry.
 */
suspend fun fetchSmIdBySmDeviceId(params: MutableMap<String, String>) {
    val response = QLViewModel.suspendSafeCall { ServiceProvider.instance.get(SmIdApi::class.java).getSmId(params) }
    val smid = response.data
    if (response.isSuccess && !smid.isNullOrEmpty()) {
        SmAntiFraudManager.decryptedDeviceId = smid
        QuamedexGameCore.instance.hostAppInfo.smid = smid
    } else {
        AppLogger.e("smid not resolved: [${response.status}] ${response.message}")
    }
}
