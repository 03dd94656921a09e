/*
 * Gives permissions display names, finds the ones not yet granted and requests them. request
 * suspends the caller while a headless RequestFragment runs the system prompt. The fragment is
 * added at once, its onStart launches the request, and the result callback removes it and resumes
 * the coroutine.
 */
package com.quamedex.autologin.core.utils.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object PermissionHelper {
    /**
     * Both storage permissions map to one name, so distinct merges them: READ_EXTERNAL_STORAGE,
     * CAMERA, WRITE_EXTERNAL_STORAGE gives "存储、相机". An unmapped permission shows the text after
     * its last dot.
     */
    private val NAMES = mapOf(
        Manifest.permission.RECORD_AUDIO to "麦克风",
        Manifest.permission.READ_EXTERNAL_STORAGE to "存储",
        Manifest.permission.WRITE_EXTERNAL_STORAGE to "存储",
        Manifest.permission.CAMERA to "相机",
    )

    /** The permissions' readable names, each once, joined with "、". */
    fun wrapPermissionNames(context: Context, permissions: List<String>): String =
        permissions.map { NAMES[it] ?: it.substringAfterLast('.') }.distinct().joinToString("、")

    /**
     * Keeps the input order; an empty list means nothing needs requesting.
     */
    fun missing(context: Context, permissions: Array<String>): List<String> =
        permissions.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }

    /** Asks the system for the permissions; true when every one is granted. */
    suspend fun request(fm: FragmentManager, permissions: Array<String>): Boolean = suspendCancellableCoroutine { cont ->
        val fragment = RequestFragment()
        // Assigned before the fragment is added, so it exists when the result arrives. The
        // isActive check drops a result that comes after the coroutine was cancelled.
        fragment.onResult = { granted ->
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss()
            if (cont.isActive) cont.resume(granted)
        }
        fragment.arguments = Bundle().apply { putStringArray("permissions", permissions) }
        // commitNow adds the fragment synchronously, so it starts with the host's lifecycle.
        fm.beginTransaction().add(fragment, "ql_permission_request").commitNowAllowingStateLoss()
    }

    /** A headless fragment that launches one permission request once it has started. */
    class RequestFragment : Fragment() {
        var onResult: ((Boolean) -> Unit)? = null
        /**
         * Registered in a field initializer, before the fragment is created, as
         * registerForActivityResult requires. An empty result map counts as denied.
         */
        private val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            onResult?.invoke(result.isNotEmpty() && result.values.all { it })
        }

        /**
         * Keeps a repeated onStart on the same instance from launching the prompt a second time.
         */
        private var launched = false

        override fun onStart() {
            super.onStart()
            if (!launched) {
                launched = true
                launcher.launch(requireArguments().getStringArray("permissions")!!)
            }
        }
    }
}
