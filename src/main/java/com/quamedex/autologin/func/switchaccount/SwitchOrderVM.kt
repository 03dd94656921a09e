/*
 * Holds game info, switch parameters and the timeout for the switch flow, publishes status through
 * LiveData, and starts intents with a fallback.
 */
package com.quamedex.autologin.func.switchaccount

import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.quamedex.autologin.core.arch.QLViewModel
import com.quamedex.autologin.func.switchaccount.vo.SwitchAccountParamVO
import com.quamedex.shadow.api.lib.GameInfoVO

/**
 * 换号弹框 VM。
 */
class SwitchOrderVM : QLViewModel() {

    /**
     * Must be set before any read, or lateinit throws.
     */
    lateinit var gameInfoVO: GameInfoVO
    val switchStatus: MutableLiveData<SwitchOrderStatus?> = MutableLiveData()

    /** 上号超时时长，单位秒 */
    var changeOrderTimeout: Int = 30
    var paramVO: SwitchAccountParamVO? = null
    var remark: String? = null

    internal fun postStatus(status: SwitchOrderStatus) {
        // postValue works off the main thread, but values posted in quick succession may collapse,
        // so observers see only the last one.
        switchStatus.postValue(status)
    }

    /** 打开 [intent]，无法打开时改走 [onFailure]。 */
    fun startActivitySafely(context: Context, intent: Intent, onFailure: () -> Unit) {
        runCatching { context.startActivity(intent) }.onFailure { onFailure() }
    }
}
