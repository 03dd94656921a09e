package com.quamedex.autologin.common.utils

/** The login in progress, shared by the strategies and the screens that follow it. */
object LoginSession {
    @Volatile
    var isLoggingIn = false

    @Volatile
    var loginStartTime = 0L
}
