/*
 * Holds a single Retrofit instance behind a lazily created singleton. init must run before get, or
 * get throws IllegalStateException. Both methods lock the same instance, so get never sees a
 * Retrofit that is only partly built.
 */
package com.quamedex.autologin.core.utils

import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.mobile.net.callback.EncryptionCallback
import com.quamedex.mobile.net.converter.EncryptGsonConverterFactory
import com.quamedex.mobile.net.core.RequestParamProvider
import com.quamedex.mobile.net.core.ServerSetting
import com.quamedex.mobile.net.interceptor.ParamsInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * The SDK's Retrofit client: every request carries the provider's parameters, every response is
 * decrypted and parsed as JSON. QuamedexGameClient sets it up; services are made from it on demand.
 */
class ServiceProvider private constructor() {
    /**
     * Replaced on each init. Services created earlier stay bound to the Retrofit they came from.
     */
    private var retrofit: Retrofit? = null

    @Synchronized
    fun init(baseUrl: String, paramProvider: RequestParamProvider, decryptor: EncryptionCallback) {
        // Both timeouts are 15 seconds. ParamsInterceptor is an application interceptor, so it
        // runs once per call rather than once per network attempt.
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(ParamsInterceptor(paramProvider))
            .build()
        retrofit = Retrofit.Builder()
            .baseUrl(ServerSetting.resolve(baseUrl))
            .client(client)
            .addConverterFactory(EncryptGsonConverterFactory(QuamedexGameCore.instance.gson, decryptor))
            .build()
    }

    /**
     * Each call makes a new proxy; callers such as OrderHelperApi keep theirs in a lazy property.
     */
    @Synchronized
    fun <T> get(service: Class<T>): T =
        (retrofit ?: throw IllegalStateException("QuamedexGameClient.onCreate has not run")).create(service)

    companion object {
        val instance: ServiceProvider by lazy { ServiceProvider() }
    }
}
