package com.quamedex.autologin.func.help.ingame

import android.app.Activity
import com.quamedex.autologin.core.widget.QLTipDialog

/**
 * Dialog cancel handler that dismisses the dialog, reports a cancelled result and closes the
 * assist screen.
 */
internal class ExitDialogCallback(private val activity: GameAssistActivity): (QLTipDialog) -> Unit {
    override fun invoke(dialog: QLTipDialog) {
        dialog.dismissAllowingStateLoss()
        activity.setResult(Activity.RESULT_CANCELED)
        activity.finish()
    }
}
