package com.quamedex.autologin.core.strategy

import android.content.Intent
import com.quamedex.autologin.core.QuamedexGameCore

/**
 * How the screens that follow a login talk back to the login flow: a QuickLoginEvent goes out as
 * the broadcast [ACTION] with the extra "event", which the flow's ChangeLoginTypeReceiver takes.
 */
class QuickLoginProtocol {
    companion object {
        const val ACTION = "com.quamedex.autologin.QUICK_LOGIN_EVENT"

        fun sendQuickLoginEvent(event: QuickLoginEvent) {
            val context = QuamedexGameCore.instance.context
            context.sendBroadcast(Intent(ACTION).setPackage(context.packageName).putExtra("event", event))
        }
    }
}
