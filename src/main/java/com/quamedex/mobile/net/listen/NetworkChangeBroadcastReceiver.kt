/*
 * Forwards connectivity-change broadcasts to a callback, passing the receiving context.
 */
package com.quamedex.mobile.net.listen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** The connectivity-broadcast form of a network listener, for NetworkManager.ANDROID_NET_CHANGE_ACTION. */
class NetworkChangeBroadcastReceiver(private val onChange: (Context) -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action that reaches this receiver is ignored.
        if (intent.action == NetworkManager.ANDROID_NET_CHANGE_ACTION) onChange(context)
    }
}
