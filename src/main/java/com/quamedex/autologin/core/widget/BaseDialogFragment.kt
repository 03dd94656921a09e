/*
 * Stores what createBinding returns in binding and uses its root as the dialog's view. Reading
 * binding before onCreateView throws UninitializedPropertyAccessException.
 */
package com.quamedex.autologin.core.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding

/** A dialog that shows the view binding that createBinding makes. */
abstract class BaseDialogFragment<VB : ViewBinding> : DialogFragment() {
    lateinit var binding: VB
        private set

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Erasure means this cast is not checked here; a wrong type fails later, where binding is
        // used as VB.
        binding = createBinding(inflater, container) as VB
        return binding.root
    }
}
