package com.quamedex.autologin.func.sba

import com.quamedex.autologin.core.arch.QLApiResponse
import com.quamedex.autologin.core.utils.ServiceProvider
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

    companion object {
        val service: BackupServerApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ServiceProvider.instance.get(BackupServerApi::class.java)
        }
    }
}
