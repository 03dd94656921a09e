package com.quamedex.autologin.core.strategy

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.func.vpn.VPNProxyActivity
import java.lang.ref.SoftReference

/**
 * How the screens that follow a login talk back to the login flow: a QuickLoginEvent goes out as
 * the broadcast [ACTION] with the extra "event", which the flow's ChangeLoginTypeReceiver takes.
 */
class QuickLoginProtocol {
    /** The accelerator screen while it is alive. */
    var mVpnProxyActivityRef: SoftReference<VPNProxyActivity>? = null

    companion object {
        const val ACTION = "com.quamedex.autologin.QUICK_LOGIN_EVENT"

        fun sendQuickLoginEvent(event: QuickLoginEvent) {
            val context = QuamedexGameCore.instance.context
            context.sendBroadcast(Intent(ACTION).setPackage(context.packageName).putExtra("event", event))
        }

        private const val LOADING_TAG = "ql_loading"

        /** A spinner over the activity until dismissLoading; cancelable lets back close it. */
        fun showLoading(activity: Activity, cancelable: Boolean = false) {
            val fm = (activity as? FragmentActivity)?.supportFragmentManager ?: return
            if (fm.findFragmentByTag(LOADING_TAG) != null || fm.isStateSaved) return
            LoadingDialog().also { it.isCancelable = cancelable }.showNow(fm, LOADING_TAG)
        }

        fun dismissLoading(activity: Activity) {
            val fm = (activity as? FragmentActivity)?.supportFragmentManager ?: return
            (fm.findFragmentByTag(LOADING_TAG) as? DialogFragment)?.dismissAllowingStateLoss()
        }
    }

    class LoadingDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            Dialog(requireContext()).apply { setContentView(ProgressBar(context)) }
    }
}
