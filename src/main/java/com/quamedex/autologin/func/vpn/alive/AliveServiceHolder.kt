package com.quamedex.autologin.func.vpn.alive

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import java.lang.ref.SoftReference

/**
 * The bound VpnAliveService: VPNProxyActivity binds it with [connection], and AliveServiceConnection
 * keeps its binder in [service].
 */
internal object AliveServiceHolder {
    @JvmField
    var reference: SoftReference<Context>? = null

    @JvmField
    var service: AliveBinder? = null

    val connection = AliveServiceConnection()

    /** Binds the running service from context. */
    fun bind(context: Context) {
        reference = SoftReference(context.applicationContext)
        context.applicationContext.bindService(Intent(context, VpnAliveService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    /** Unbinds and stops the service: the login it served is over. */
    fun clearAliveHolder(activity: FragmentActivity) {
        val context = reference?.get() ?: activity.applicationContext
        if (service != null) runCatching { context.unbindService(connection) }
        service = null
        reference = null
        context.startService(Intent(context, VpnAliveService::class.java).putExtra("event_name", "close_self"))
    }
}
