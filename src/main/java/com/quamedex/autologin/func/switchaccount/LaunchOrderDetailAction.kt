/*
 * Opens the order detail deep link for the replacement order, carrying its orderId and qlImme. If
 * no activity can start it, LaunchShqAction runs with the same arguments, so the user still
 * reaches the launcher with the new unlock code.
 */
package com.quamedex.autologin.func.switchaccount

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * 先跳订单详情页；无法打开时改为直接拉起上号器。
 */
internal class LaunchOrderDetailAction(
    private val viewModel: SwitchOrderViewModel,
    private val context: Context,
    private val status: ReplaceOrderStatus,
    private val qlImme: Int,
) : () -> Unit {
    override fun invoke() {
        viewModel.startActivitySafely(
            context,
            Intent(Intent.ACTION_VIEW).setData(
                Uri.parse("quamedex:///app?jump=/df_zhw/order_detail?orderId=${status.orderId}&ql_imme=$qlImme"),
            ),
            LaunchShqAction(viewModel, context, status, qlImme),
        )
    }
}
