package com.quamedex.autologin.core.widget

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * A tip with a confirm and a cancel button; each button hands the dialog to its action, which
 * dismisses it. Without an action a button only dismisses.
 */
class QLTipDialog : DialogFragment() {
    var title: String = "提示"
    var message: String = ""
    var confirmText: String = "确定"
    var cancelText: String = "取消"
    private var confirmAction: ((QLTipDialog) -> Unit)? = null
    private var cancelAction: ((QLTipDialog) -> Unit)? = null

    fun onConfirm(action: (QLTipDialog) -> Unit) {
        confirmAction = action
    }

    fun onCancel(action: (QLTipDialog) -> Unit) {
        cancelAction = action
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(confirmText) { _, _ -> confirmAction?.invoke(this) ?: dismissAllowingStateLoss() }
            .setNegativeButton(cancelText) { _, _ -> cancelAction?.invoke(this) ?: dismissAllowingStateLoss() }
            .create()
    }

    companion object {
        fun generate(activity: FragmentActivity, block: QLTipDialog.() -> Unit): QLTipDialog = QLTipDialog().apply(block)
    }
}
