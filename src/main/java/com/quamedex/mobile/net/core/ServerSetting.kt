package com.quamedex.mobile.net.core

/**
 * The one setting that points every server address at another machine: the system property
 * [PROPERTY], e.g. http://127.0.0.1:8080. When it is set, an address keeps its host as the first
 * path segment and its path after it; when it is not, addresses stay as they are written.
 */
object ServerSetting {
    const val PROPERTY = "quamedex.server"

    private val ADDRESS = Regex("^([a-zA-Z]+)://([^/?#]+)(.*)$")

    @JvmStatic
    fun resolve(url: String): String {
        val server = System.getProperty(PROPERTY)?.trimEnd('/')
        if (server.isNullOrEmpty()) return url
        val match = ADDRESS.find(url) ?: return url
        val (scheme, host, rest) = match.destructured
        val base = if (scheme.startsWith("ws")) server.replaceFirst(Regex("^http"), "ws") else server
        return "$base/$host$rest"
    }
}
