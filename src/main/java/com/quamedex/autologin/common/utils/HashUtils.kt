package com.quamedex.autologin.common.utils

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Digests and the symmetric cipher of the encrypted request and response bodies:
 * AES/CBC/PKCS5Padding under MD5(key), the random IV sent ahead of the cipher text, all in Base64.
 */
object HashUtils {
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

    /** Hex digest of data with the named algorithm, or null when the algorithm is unknown. */
    @JvmStatic
    fun digest(data: String, algorithm: String): String? = runCatching {
        MessageDigest.getInstance(algorithm).digest(data.toByteArray()).joinToString("") { "%02x".format(it) }
    }.getOrNull()

    @JvmStatic
    fun encrypt(plain: String, key: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), IvParameterSpec(iv))
        return Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray()), Base64.NO_WRAP)
    }

    /** Throws on text that is not Base64 or not sealed under this key. */
    @JvmStatic
    fun decrypt(encrypted: String, key: String): String {
        val bytes = Base64.decode(encrypted.trim(), Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), IvParameterSpec(bytes, 0, 16))
        return String(cipher.doFinal(bytes, 16, bytes.size - 16))
    }

    private fun secretKey(key: String) = SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.toByteArray()), "AES")
}
