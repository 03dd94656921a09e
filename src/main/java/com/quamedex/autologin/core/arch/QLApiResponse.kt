package com.quamedex.autologin.core.arch

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.lang.reflect.Type

/**
 * The SDK API's answer: status 10000 is success, anything else carries the server's message.
 */
data class QLApiResponse<T>(
    val status: Int,
    val message: String? = null,
    val data: T? = null
) {
    val isSuccess: Boolean
        get() = status == STATUS_OK

    companion object {
        const val STATUS_OK = 10000

        /** Status of an answer that never came: the request failed before the server answered. */
        const val STATUS_FAILED = -1

        private val gson = Gson()

        @JvmStatic
        fun <T> parseStringByGson(json: String, type: Type): QLApiResponse<T> = gson.fromJson(json, type)

        /** Reads status, message and data, with data left as parsed JSON (a map, list or primitive). */
        @JvmStatic
        fun parseString(json: String): QLApiResponse<Any> = runCatching {
            val obj = JsonParser.parseString(json).asJsonObject
            QLApiResponse<Any>(
                obj.get("status")?.takeIf { !it.isJsonNull }?.asInt ?: 0,
                obj.get("message")?.takeIf { !it.isJsonNull }?.asString,
                obj.get("data")?.takeIf { !it.isJsonNull }?.let { gson.fromJson(it, Any::class.java) }
            )
        }.getOrElse { QLApiResponse(0, it.message) }
    }
}
