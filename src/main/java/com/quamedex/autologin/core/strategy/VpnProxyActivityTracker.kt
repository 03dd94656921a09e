package com.quamedex.autologin.core.strategy

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.quamedex.autologin.func.vpn.VPNProxyActivity
import java.lang.ref.SoftReference

// Keeps the protocol's reference to the live VPNProxyActivity up to date.
class VpnProxyActivityTracker(private val quickLoginProtocol: QuickLoginProtocol) :
    Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is VPNProxyActivity) {
            // A soft reference keeps the protocol from holding the activity alive, but it can be
            // cleared under memory pressure, so readers must check for null.
            quickLoginProtocol.mVpnProxyActivityRef = SoftReference(activity)
        }
    }

    /**
     * Only creation and destruction affect the reference.
     */
    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Clears and drops the reference so no destroyed VPNProxyActivity is reached through it;
        // a newer instance's reference stays.
        if (activity is VPNProxyActivity && quickLoginProtocol.mVpnProxyActivityRef?.get() === activity) {
            quickLoginProtocol.mVpnProxyActivityRef?.clear()
            quickLoginProtocol.mVpnProxyActivityRef = null
        }
    }
}
