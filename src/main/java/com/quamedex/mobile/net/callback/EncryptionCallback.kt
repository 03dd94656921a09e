package com.quamedex.mobile.net.callback

/** Turns an encrypted response body into the plain JSON that the converters parse. */
interface EncryptionCallback {
    fun doResponseDecrypt(responseBody: String): String
}
