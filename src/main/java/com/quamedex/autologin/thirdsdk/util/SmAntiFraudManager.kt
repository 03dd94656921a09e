/*
 * Wraps the anti-fraud SDK: install registers SmIdCallback, configures options and records in
 * installed whether create succeeded, and until then both getters return "". safeGetDecryDeviceId
 * returns whatever decryptedDeviceId holds and, while it is empty, launches fetchSmIdBySmDeviceId
 * on GlobalScope with the raw device id under "smanti_id", so the caller never waits for that
 * fetch.
 */
package com.quamedex.autologin.thirdsdk.util

import android.content.Context
import com.ishumei.smantifraud.SmAntiFraud
import java.util.HashMap
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object SmAntiFraudManager {

    /**
     * Stays false when create fails, so a later install call retries the whole setup.
     */
    var installed = false
    var decryptedDeviceId = ""

    @JvmStatic
    fun install(context: Context) {
        if (installed) {
            return
        }
        SmAntiFraud.registerServerIdCallback(SmIdCallback())

        SmAntiFraud.SmOption().run {
            setOrganization("")            // 替换organization
            setAppId("default")               // 替换appId
            setPublicKey("")
            installed = SmAntiFraud.create(context, this)
        }
    }

    @JvmStatic
    fun safeGetDecryDeviceId(): String {
        if (!installed) {
            return ""
        }
        // Every call made while the value is empty starts another fetch; nothing stops them from
        // overlapping.
        if (decryptedDeviceId.isEmpty()) {
            val smDeviceMap: MutableMap<String, String> =
                HashMap<String, String>()
            smDeviceMap.put("smanti_id", safeGetDeviceId())
            GlobalScope.launch {
                fetchSmIdBySmDeviceId(smDeviceMap)
            }
        }
        return decryptedDeviceId
    }

    @JvmStatic
    fun safeGetDeviceId(): String {
        if (!installed) {
            return ""
        }
        // A null id or any exception from the SDK becomes "".
        return try {
            SmAntiFraud.getDeviceId() ?: ""
        } catch (e: java.lang.Exception) {
            ""
        }
    }

}
