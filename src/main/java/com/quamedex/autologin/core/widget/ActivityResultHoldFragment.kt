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

        /** Starts intent's screen from activity and waits for its result. */
        suspend fun launch(activity: FragmentActivity, intent: Intent): ActivityResult = suspendCancellableCoroutine { cont ->
            val fm = activity.supportFragmentManager
            val fragment = ActivityResultHoldFragment()
            fragment.onResult = { result ->
                fm.beginTransaction().remove(fragment).commitAllowingStateLoss()
                if (cont.isActive) cont.resume(result)
            }
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
            fragment.deliverResult(intent)
        }
    }
}
