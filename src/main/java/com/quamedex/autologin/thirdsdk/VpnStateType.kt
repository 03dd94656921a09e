package com.quamedex.autologin.thirdsdk

import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.utils.Base64Utils
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.arch.QLApiResponse
import com.quamedex.autologin.func.vpn.VpnApi
import com.quamedex.autologin.func.vpn.vo.VpnDataVO
import com.quamedex.shadow.api.lib.GameInfoVO

// 获取加速地址密钥
internal suspend fun fetchVpnStateType(gameInfo: GameInfoVO): QLApiResponse<VpnDataVO>? {
    return try {
        val params = mutableMapOf<String, Any?>().also {
            if (QuamedexGameCore.instance.isSyshqApp) {
                val now = System.currentTimeMillis() / 1000
                it["uncode"] = gameInfo.unlockCode
                it["time"] = now.toString()
                it["api_token"] = Base64Utils.encode_MD5("quickopenVpnOrder${now}${gameInfo.unlockCode}")
            }
            it["uncode"] = gameInfo.unlockCode
            it["order_id"] = gameInfo.orderId
            it["quick_version"] = QuamedexGameCore.instance.hostAppInfo.quickVersion
        }
        VpnApi.service.getVpnInfo(params)
    } catch (e: Exception) {
        AppLogger.e(e, "获取加速地址密钥")
        null
    }
}
