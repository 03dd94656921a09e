/*
 * With no messages, reports text once at index 0; otherwise calls onUpdate each second with a
 * rising index until the scope is cancelled.
 */
package com.quamedex.autologin.qrscan.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal fun startUpdate(scope: CoroutineScope, messages: List<String>?, onUpdate: (Long, String) -> Unit, text: String) {
    scope.launch {
        try {
            if (messages.isNullOrEmpty()) {
                onUpdate(0, text)
            } else {
                var index = 0L
                val startTime = System.currentTimeMillis()
                // 每秒回调一次，每5秒切换到下一条提示
                while (isActive) {
                    val elapsedTime = (System.currentTimeMillis() - startTime) / 5000.0f
                    // Switches message every five seconds and wraps around. With three messages,
                    // 12 s gives 2.4 and the third message, and 16 s gives 3.2 % 3 = 0.2 and the
                    // first.
                    val progress = (elapsedTime % messages.size).toInt()
                    onUpdate(index++, messages[progress])
                    delay(1000)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
