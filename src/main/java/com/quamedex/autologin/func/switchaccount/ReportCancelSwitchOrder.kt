/*
 * Reports a cancelled switch order to the backup server and tells the user the result. Success
 * posts a refund-flagged error state, and failure shows the server message as a toast.
 */
package com.quamedex.autologin.func.switchaccount

import com.quamedex.autologin.cloudgame.haima.HaimaTimeStamp
import com.quamedex.autologin.common.ext.showToast
import com.quamedex.autologin.common.utils.Base64Utils
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.arch.QLViewModel

/** 上报撤单；成功后提示已撤单，失败时提示服务端返回的信息 */
internal suspend fun SwitchOrderViewModel.reportCancelSwitchOrderAndNotify(completion: () -> Unit) {
    val params = mutableMapOf<String, Any>(
        "queue_id" to paramVO?.queueId.orEmpty(),
        "quick_type" to gameInfoVO.quickType,
        "quick_type_sub" to gameInfoVO.quickTypeSub,
    )
    // Clients flagged as not authorized also send the unlock code, a timestamp and a token hashed
    // from a fixed prefix, that timestamp and the code.
    if (QuamedexGameCore.instance.isNoneAuthorizedClient) {
        val timeStamp = HaimaTimeStamp.timeStamp(1000L)
        params["uncode"] = gameInfoVO.unlockCode
        params["time"] = timeStamp
        params["api_token"] = Base64Utils.encode_MD5("quickchangeOrderComplain$timeStamp" + gameInfoVO.unlockCode)
    }
    val result = QLViewModel.suspendSafeCall { reportCancelSwitchOrderRequest(params) }
    // completion runs as soon as the call returns, on both success and failure.
    completion()
    if (result.isSuccess) {
        postStatus(SwitchOrderError("已为您进行撤单，给您带来不佳体验我们深感抱歉。", true))
    } else {
        showToast(result.message)
    }
}
