package com.quamedex.autologin.func.sba

import com.quamedex.autologin.core.arch.QLApiResponse
import com.quamedex.autologin.core.utils.ServiceProvider
import com.quamedex.autologin.func.sba.vo.QueueResultVO
import com.quamedex.autologin.func.switchaccount.vo.SwitchOrderStatusVO
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The backup login server's requests. */
@JvmSuppressWildcards
interface BackupServerApi {
    /** A login event of an unlock code: 1000 started, 1001 failed (event_sub says how). */
    @POST("Appv2/Backup/report")
    @FormUrlEncoded
    suspend fun report(@FieldMap params: Map<String, String>): QLApiResponse<Any>

    @POST("Appv2/Backup/getBackupToken")
    @FormUrlEncoded
    suspend fun getBackupToken(@FieldMap params: HashMap<String, Any>): QLApiResponse<Any>

    @POST("Appv2/Backup/getServerOrderToken")
    @FormUrlEncoded
    suspend fun getServerToken(@FieldMap params: HashMap<String, Any>): QLApiResponse<Any>

    @POST("Appv2/Backup/orderQueue")
    @FormUrlEncoded
    suspend fun orderQueue(@FieldMap params: Map<String, Any>): QLApiResponse<QueueResultVO>

    /** Asks the server to switch the order's account. */
    @POST("Appv2/Backup/requestSwitchOrder")
    @FormUrlEncoded
    suspend fun requestSwitchOrder(@FieldMap params: MutableMap<String, Any>): QLApiResponse<Any>

    @POST("Appv2/Backup/querySwitchOrderStatus")
    @FormUrlEncoded
    suspend fun querySwitchOrderStatus(@FieldMap params: Map<String, Any>): QLApiResponse<SwitchOrderStatusVO>

    /** The user declined the switch: the order is complained about and cancelled. */
    @POST("Appv2/Backup/changeOrderComplain")
    @FormUrlEncoded
    suspend fun reportCancelSwitchOrder(@FieldMap params: Map<String, Any>): QLApiResponse<Any>

    companion object {
        val service: BackupServerApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ServiceProvider.instance.get(BackupServerApi::class.java)
        }
    }
}
