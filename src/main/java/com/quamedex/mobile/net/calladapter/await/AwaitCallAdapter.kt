package com.quamedex.mobile.net.calladapter.await

import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter

/**
 * Hands a service method its Call unchanged, for the await extensions; its body type is the
 * type argument, which the converters parse.
 */
class AwaitCallAdapter<T>(private val bodyType: Type) : CallAdapter<T, Call<T>> {
    override fun responseType(): Type = bodyType

    override fun adapt(call: Call<T>): Call<T> = call
}
