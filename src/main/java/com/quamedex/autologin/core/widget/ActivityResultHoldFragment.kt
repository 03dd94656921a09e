package com.quamedex.autologin.core.widget

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** A headless fragment that starts a screen for its result and hands the result to onResult. */
class ActivityResultHoldFragment : Fragment() {
    var onResult: ((ActivityResult) -> Unit)? = null
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onResult?.invoke(it) }

    fun deliverResult(intent: Intent) = launcher.launch(intent)

    companion object {
        private const val TAG = "ql_result_hold"

        /** A holder added to activity, ready to start screens for their results. */
        fun attach(activity: FragmentActivity): ActivityResultHoldFragment = ActivityResultHoldFragment().also {
            activity.supportFragmentManager.beginTransaction().add(it, TAG).commitNowAllowingStateLoss()
        }

        /** Starts intent's screen from activity and waits for its result. */
        suspend fun launch(activity: FragmentActivity, intent: Intent): ActivityResult = suspendCancellableCoroutine { cont ->
            val fragment = attach(activity)
            fragment.onResult = { result ->
                activity.supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                if (cont.isActive) cont.resume(result)
            }
            fragment.deliverResult(intent)
        }
    }
}
