package com.quamedex.autologin.func.help

import com.quamedex.autologin.core.arch.QLApiResponse
import com.quamedex.autologin.core.utils.ServiceProvider
import com.quamedex.autologin.func.help.vo.FaceQueueStatusVO
import com.quamedex.autologin.func.help.vo.FaceQueueVO
import com.quamedex.autologin.func.help.vo.OrderHelperStatusVO
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The owner-assist ("号主协助") requests of an order. */
@JvmSuppressWildcards
interface OrderHelperApi {
    /** Where the owner's assist stands: wait times, whether it is local, and its status. */
    @POST("Appv2/Helper/getOrderHelperStatus")
    @FormUrlEncoded
    suspend fun getOrderHelperStatus(@FieldMap params: Map<String, Any>): QLApiResponse<OrderHelperStatusVO>

    /** Asks the order's owner to assist. */
    @POST("Appv2/Helper/applyOrderHelper")
    @FormUrlEncoded
    suspend fun applyOrderHelper(@FieldMap params: Map<String, Any>): QLApiResponse<Any>

    /** The user goes on to the login without waiting for the owner. */
    @POST("Appv2/Helper/loginToHelper")
    @FormUrlEncoded
    suspend fun loginToHelper(@FieldMap params: Map<String, Any>): QLApiResponse<Any>

    /** The ticket of the passed captcha. */
    @POST("Appv2/Helper/pushAuthCaptcha")
    @FormUrlEncoded
    suspend fun pushAuthCaptcha(@FieldMap params: Map<String, Any>): QLApiResponse<Any>

    /** getOrderHelperStatus for a client that seals its request: the sealed answer. */
    @POST("Appv2/Helper/getHelper")
    @FormUrlEncoded
    suspend fun getHelperEncrypted(@FieldMap params: Map<String, String>): String

    /** applyOrderHelper for a client that seals its request: the sealed answer. */
    @POST("Appv2/Helper/applyHelper")
    @FormUrlEncoded
    suspend fun applyHelperEncrypted(@FieldMap params: Map<String, String>): String

    /** Queues the order's face check: the queue to ask about. */
    @POST("Appv2/Helper/setFaceStopPlayStatus")
    @FormUrlEncoded
    suspend fun setFaceStopPlayStatus(@FieldMap params: Map<String, String>): QLApiResponse<FaceQueueVO>

    /** The queued face check's status: 0 or 3 sign, 2 login, anything else still waiting. */
    @POST("Appv2/Helper/getFaceStopPlayStatus")
    @FormUrlEncoded
    suspend fun getFaceStopPlayStatus(@FieldMap params: Map<String, String>): QLApiResponse<FaceQueueStatusVO>

    companion object {
        const val AUTH_HELP_VERSION = "2"

        val service: OrderHelperApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ServiceProvider.instance.get(OrderHelperApi::class.java)
        }
    }
}
