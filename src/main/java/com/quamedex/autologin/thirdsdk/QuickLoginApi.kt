package com.quamedex.autologin.thirdsdk

import com.quamedex.autologin.core.arch.QLApiResponse
import com.quamedex.autologin.core.utils.ServiceProvider
import com.quamedex.autologin.thirdsdk.vo.LoginGrantVO
import com.quamedex.autologin.thirdsdk.vo.QuickLoginInfoVO
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface QuickLoginApi {
    /** The order behind the unlock code and how it is to be logged in. */
    @POST("Appv2/Quick/getQuickLoginInfo")
    @FormUrlEncoded
    suspend fun getQuickLoginInfo(@FieldMap params: Map<String, String>): QLApiResponse<QuickLoginInfoVO>

    /** A login session for the order, by way: token, haima, huoshan or vbox (with how the cloud runs it). */
    @POST("Appv2/Quick/acquireLogin")
    @FormUrlEncoded
    suspend fun acquireLogin(@FieldMap params: Map<String, String>): QLApiResponse<LoginGrantVO>

    companion object {
        val service: QuickLoginApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ServiceProvider.instance.get(QuickLoginApi::class.java)
        }
    }
}
