package com.quamedex.autologin.capture

/** What the screen-capture service tells its user about the capture channel. */
interface ServiceCallback {
    /** The channel is up: frames can be captured. */
    fun onServiceStarted()

    /** The channel could not be set up. */
    fun onServiceError(errorMsg: String?)

    /** The user refused the capture. */
    fun onServiceDeny()
}
