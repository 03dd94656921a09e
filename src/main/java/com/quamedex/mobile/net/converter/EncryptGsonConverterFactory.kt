/*
 * Builds the Retrofit converters for this client on one shared Gson instance. Request bodies get a
 * RequestBodyConverter built from Gson's adapter for the declared type. Response bodies get a
 * GsonResponseBodyConverter that carries the optional EncryptionCallback. For AwaitCallAdapter
 * types, the adapter is chosen from the inner body type rather than the outer type.
 */
package com.quamedex.mobile.net.converter

import com.quamedex.mobile.net.callback.EncryptionCallback
import com.quamedex.mobile.net.calladapter.await.AwaitCallAdapter
import com.quamedex.mobile.net.utils.TypeUtils
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class EncryptGsonConverterFactory : Converter.Factory {

    /**
     * Only response converters receive this; RequestBodyConverter is built without it.
     */
    private val mCallback: EncryptionCallback?
    private val gson:  Gson
    constructor(gson: Gson, callback: EncryptionCallback?){
        this.gson = gson
        mCallback = callback
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        val adapter: TypeAdapter<*> =  gson.getAdapter(TypeToken.get(type))
        return RequestBodyConverter(gson, adapter)
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        var adapter: TypeAdapter<*>? = null
        // Both checks are needed: the raw type must match, and the type must be parameterized so
        // that there is an argument to read.
        if (TypeUtils.getRawType(type) == AwaitCallAdapter::class.java && type is ParameterizedType) {
            val bodyType = TypeUtils.getGenericType(type, 0)
            // For a wildcard such as `? extends Foo`, upperBounds[0] is Foo; a bare `?` gives
            // Object.
            val realType: Type? = if (bodyType is WildcardType) {
                bodyType.upperBounds[0]
            }else{
                bodyType
            }
            if (realType != null){
                // String bodies go to StringConverter.INSTANCE, which is not given mCallback or
                // Gson.
                if (realType == String::class.java){
                    return StringConverter.INSTANCE
                }
                adapter = gson.getAdapter(TypeToken.get(realType))
            }
        }
        // Used when the type is not an AwaitCallAdapter or no inner type was found.
        if (adapter == null) {
            adapter = gson.getAdapter(TypeToken.get(type))
        }
        return GsonResponseBodyConverter(gson, adapter, mCallback)
    }
}
