package com.quamedex.mobile.net.interceptor

object UnicodeUtil {
    private val ESCAPE = Regex("\\\\u([0-9a-fA-F]{4})")

    /** Replaces each \uXXXX escape with its character; null becomes "". */
    @JvmStatic
    fun unicodeDecode(text: String?): String =
        text?.replace(ESCAPE) { it.groupValues[1].toInt(16).toChar().toString() } ?: ""
}
