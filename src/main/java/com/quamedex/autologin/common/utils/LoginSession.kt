package com.quamedex.autologin.common.utils

/** The login in progress, shared by the strategies and the screens that follow it. */
object LoginSession {
    @Volatile
    var isLoggingIn = false

    @Volatile
    var loginStartTime = 0L

    /** The usage guide is open, and since when. */
    @Volatile
    var guideActive = false

    @Volatile
    var guideStartTime = 0L

    /** Tells the events of one login apart: its start time. */
    val sessionKey: String
        get() = loginStartTime.toString()

    /** The fields that every event of this login carries. */
    fun addCommonParams(params: HashMap<String, Any>) {
        params["session_key"] = sessionKey
        params["is_logging_in"] = isLoggingIn
    }
}
