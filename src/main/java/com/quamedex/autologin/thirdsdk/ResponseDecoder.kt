package com.quamedex.autologin.thirdsdk

import com.google.gson.JsonParser
import com.quamedex.autologin.common.utils.HashUtils

/**
 * The SDK API's response cipher: bodies come sealed with HashUtils under the SDK's app id.
 * A body that is already JSON is passed on as it is.
 */
internal object ResponseDecoder {
    fun decrypt(body: String): String {
        val plain = runCatching { JsonParser.parseString(body) }.getOrNull()
        if (plain != null && (plain.isJsonObject || plain.isJsonArray)) return body
        return HashUtils.decrypt(body, BuildConfig.APPID)
    }
}
