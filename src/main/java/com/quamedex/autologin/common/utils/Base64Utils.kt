package com.quamedex.autologin.common.utils

import android.util.Base64
import java.security.MessageDigest

/**
 * The signatures and encodings that requests carry.
 */
object Base64Utils {
    /** Lower-case hex MD5 of the UTF-8 text: the api_token and auth-signature of requests. */
    @JvmStatic
    fun encode_MD5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @JvmStatic
    fun encode_Base64(data: ByteArray): String = Base64.encodeToString(data, Base64.NO_WRAP)
}

fun encode_MD5(text: String): String = Base64Utils.encode_MD5(text)

@JvmName("encodeMD5Of")
fun String.encode_MD5(): String = Base64Utils.encode_MD5(this)

fun ByteArray.encode_Base64(): String = Base64Utils.encode_Base64(this)
