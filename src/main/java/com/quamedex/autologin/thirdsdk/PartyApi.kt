package com.quamedex.autologin.thirdsdk

import com.google.gson.JsonObject
import com.quamedex.autologin.core.utils.ServiceProvider
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

/** The cloud provider's security-defence service, at QuamedexGameCore.hsTosDomain. */
@JvmSuppressWildcards
internal interface PartyApi {
    /** A short-lived upload credential for the order's screenshots. */
    @POST
    @FormUrlEncoded
    suspend fun getTosStsToken(
        @Url url: String,
        @FieldMap params: MutableMap<String, Any>,
        @HeaderMap headers: MutableMap<String, Any>
    ): Response<JsonObject>

    /** The uploaded screenshots, as evidence for the order. */
    @POST
    @FormUrlEncoded
    suspend fun reportOrderImg(
        @Url url: String,
        @FieldMap params: MutableMap<String, Any>,
        @HeaderMap headers: MutableMap<String, Any>
    ): Response<JsonObject>

    companion object {
        val service: PartyApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ServiceProvider.instance.get(PartyApi::class.java)
        }
    }
}
