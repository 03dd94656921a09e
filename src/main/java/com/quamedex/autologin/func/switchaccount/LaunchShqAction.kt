/*
 * Opens the shq launch link with the replacement order's unlock code and qlImme. If no activity
 * can take the link, LaunchShqDone runs instead.
 */
package com.quamedex.autologin.func.switchaccount

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class LaunchShqAction(
    private val viewModel: SwitchOrderViewModel,
    private val context: Context,
    private val status: ReplaceOrderStatus,
    private val qlImme: Int,
) : () -> Unit {
    override fun invoke() {
        viewModel.startActivitySafely(
            context,
            Intent(Intent.ACTION_VIEW).setData(Uri.parse("shq://app.example/launch?code=${status.unlockCode}&ql_imme=$qlImme")),
            LaunchShqDone,
        )
    }
}
