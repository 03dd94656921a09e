package com.quamedex.autologin.assist

/**
 * Joins the parts of cache keys and event names. A key must read back what "$prefix$name" wrote.
 */
object CaptureMessages {
    @JvmStatic
    fun concat(first: String, second: String?): String = first + (second ?: "")

    @JvmStatic
    fun buildKey(prefix: String, name: String): String = prefix + name
}
