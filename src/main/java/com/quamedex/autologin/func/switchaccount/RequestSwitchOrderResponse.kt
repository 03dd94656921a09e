/*
 * Builds the switch-order request for the failed-launch scene from the view model's parameters and
 * sends it to the backup server.
 */
package com.quamedex.autologin.func.switchaccount

import android.text.TextUtils
import com.quamedex.autologin.core.arch.QLApiResponse
import com.quamedex.autologin.func.sba.BackupServerApi

internal suspend fun SwitchOrderViewModel.requestSwitchOrderResponse(): QLApiResponse<Any> {
    val flowId = paramVO?.flowId.orEmpty()
    // A non-empty changeOrderRemark wins over remark, and a literal "null" becomes "" either way.
    // For example, a changeOrderRemark of "null" sends "" without falling back to remark.
    val remark = if (TextUtils.isEmpty(paramVO?.changeOrderRemark)) this.remark?.takeIf { it != "null" } ?: "" else paramVO?.changeOrderRemark?.takeIf { it != "null" } ?: ""
    return BackupServerApi.service.requestSwitchOrder(
        mutableMapOf(
            "flow_id" to flowId,
            "order_id" to gameInfoVO.orderId,
            "scene" to "sh_fail",
            "queue_id" to paramVO?.queueId.orEmpty(),
            "quick_type" to gameInfoVO.quickType,
            "quick_type_sub" to gameInfoVO.quickTypeSub,
            "remark" to remark,
        ),
    )
}
