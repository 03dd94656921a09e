/*
 * Receives the server-side device id once install has registered this callback and passes it,
 * keyed "smanti_id", to fetchSmIdBySmDeviceId in a GlobalScope coroutine; onError ignores
 * failures.
 */
package com.quamedex.autologin.thirdsdk.util

import com.ishumei.smantifraud.SmAntiFraud
import java.util.HashMap
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SmIdCallback : SmAntiFraud.IServerSmidCallback {
    /**
     * 成功时回调设备标识，并据此请求对应的设备ID
     *
     * @param deviceId 字符串
     */
    override fun onSuccess(deviceId: String) {
        val smDeviceMap: MutableMap<String, String> =
            HashMap<String, String>()
        smDeviceMap.put("smanti_id", deviceId)
        GlobalScope.launch {
            fetchSmIdBySmDeviceId(smDeviceMap)
        }
    }

    override fun onError(errorCode: Int) {}
}
