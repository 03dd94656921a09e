/*
 * Network callback that decrypts each response body with ResponseDecoder. It logs the plaintext at
 * verbose level and returns it to the networking layer.
 */
package com.quamedex.autologin.thirdsdk

import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.mobile.net.callback.EncryptionCallback

/**
 * 网络响应解密器
 */
internal class ResponseDecryptor : EncryptionCallback {
    override fun doResponseDecrypt(responseBody: String): String {
        val decrypted = ResponseDecoder.decrypt(responseBody)
        AppLogger.skipFile().v(decrypted)
        return decrypted
    }
}
