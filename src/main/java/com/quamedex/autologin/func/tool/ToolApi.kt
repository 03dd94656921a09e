/*
 * Retrofit endpoints for renewing a rental order: fetching its renewal details and submitting the
 * renewal, both as form-encoded POSTs of arbitrary field maps. service creates the implementation
 * once, under a lock, through ServiceProvider.
 */
package com.quamedex.autologin.func.tool

import com.quamedex.autologin.core.arch.QLApiResponse
import com.quamedex.autologin.core.utils.ServiceProvider
import com.quamedex.autologin.func.tool.vo.OrderSuccessBean
import com.quamedex.autologin.func.tool.vo.RenterDetailVO
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Keeps Map<String, Any> free of wildcards in the Java signature, which Retrofit needs for
 * FieldMap parameters.
 */
@JvmSuppressWildcards
interface ToolApi {
    /**
     * 获取订单详情
     */
    @POST("Appv2/Rent/rentOrderRelet")
    @FormUrlEncoded
    suspend fun fetchRenterDetail(@FieldMap params: Map<String, Any>): QLApiResponse<RenterDetailVO>

    @POST("Appv2/Rent/rentOrderReletDo")
    @FormUrlEncoded
    suspend fun reletOrderDo(@FieldMap params: Map<String, Any>): QLApiResponse<OrderSuccessBean>

    companion object {

        val service: ToolApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ServiceProvider.instance.get(ToolApi::class.java)
        }

    }
}
