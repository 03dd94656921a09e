/*
 * Requests an account switch, then polls the server for the result and posts each outcome as a
 * status on the view model. A failed request posts a non-refund error. A successful request posts
 * SwitchSuccessState and then polls until the server reports success, reports failure, or 15 tries
 * pass.
 */
package com.quamedex.autologin.func.switchaccount

import com.quamedex.autologin.common.tracking.EventTracker
import com.quamedex.autologin.core.arch.QLViewModel
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

private const val POLL_INTERVAL_SECONDS = 1

internal suspend fun SwitchOrderViewModel.requestSwitchOrderFlow(completion: (() -> Unit)?) {
    EventTracker.track("", "", properties = gameInfoVO.toEventProperties())

    val result = QLViewModel.suspendSafeCall { requestSwitchOrderResponse() }
    // completion runs before the result is checked, so it fires on both paths.
    completion?.invoke()
    if (!result.isSuccess) {
        postStatus(
            SwitchOrderError(result.message?.takeIf { it != "null" } ?: "", refund = false),
        )
        return
    }

    // 换号请求成功后开始轮询换号结果
    postStatus(SwitchSuccessState())

    val statusParams = mutableMapOf<String, Any>(
        "flow_id" to paramVO?.flowId.orEmpty(),
        "order_id" to gameInfoVO.orderId,
    )

    // 最多轮询 15 次，每秒一次
    val totalSeconds = 15
    // Status 1 posts the new order, and status 2 or running out of tries posts a refund error.
    // Other statuses or null data just wait and retry, which gives 15 tries with 14 one-second
    // pauses.
    for (i in 0 until totalSeconds) {
        val statusResult = QLViewModel.suspendSafeCall { fetchSwitchOrderStatus(statusParams) }
        statusResult.data?.let { statusData ->
            when (statusData.replace_status) {
                1 -> {
                    val oid = statusData.new_order_id.orEmpty()
                    val ucode = statusData.new_unlock_code.orEmpty()
                    postStatus(ReplaceOrderStatus(oid, ucode))
                    return
                }

                2 -> {
                    postStatus(
                        SwitchOrderError(statusData.replace_msg?.takeIf { it != "null" } ?: "", refund = true),
                    )
                    return
                }
            }
        }
        if (i == totalSeconds - 1) {
            postStatus(SwitchOrderError("", refund = true))
            return
        }
        delay(POLL_INTERVAL_SECONDS.seconds)
    }
}
