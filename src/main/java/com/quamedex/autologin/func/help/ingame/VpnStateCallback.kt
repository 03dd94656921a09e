package com.quamedex.autologin.func.help.ingame

/** The accelerator's outcome for the in-game assist: connected sends the assist, anything else leaves. */
internal class VpnStateCallback(private val activity: GameAssistActivity, private val uri: String) : (Boolean) -> Unit {
    override fun invoke(connected: Boolean) {
        if (connected) {
            activity.assistAfterVpn(uri)
        } else {
            activity.finish()
        }
    }
}
