package com.quamedex.autologin.func.help.ingame

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.arch.QLViewModel
import com.quamedex.autologin.core.utils.ws.WSHelperTask
import com.quamedex.autologin.func.vpn.VPNProxyActivity
import com.quamedex.autologin.func.vpn.vo.VPNProxyType
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

/** The in-game assist of the order the VPN accelerator served last. */
class GameAssistVM : QLViewModel() {
    /** The screen's state; statusLiveData and eventsLiveData are the same LiveData. */
    @JvmField
    val state = MutableLiveData<GameAssistEvent>()
    val statusLiveData: MutableLiveData<GameAssistEvent> get() = state
    val eventsLiveData: LiveData<GameAssistEvent> get() = state

    /** A message to show before the screen closes. */
    val messageLiveData = MutableLiveData<String?>()

    lateinit var mVPNProxyType: VPNProxyType
    val sendingAssist = AtomicBoolean(false)
    val waitHandled = AtomicBoolean(false)
    val errorHandled = AtomicBoolean(false)
    var resetTimer: CountDownTimer? = null
    var countDownTimer: CountDownTimer? = null
    var wsHelper: WSHelperTask? = null

    /** How the helper may switch the order to the cloud (quick_type, quick_type_sub, source); empty when it cannot. */
    var quickParams: Map<String, String> = emptyMap()

    fun currentProxyType(): VPNProxyType? = if (this::mVPNProxyType.isInitialized) mVPNProxyType else null

    /** Loads the order from QLCache; false when there is none. */
    suspend fun loadProxyType(): Boolean {
        val cached = QuamedexGameCore.instance.qlCache.getVpnProxyData() ?: return false
        mVPNProxyType = cached
        return true
    }

    fun sendAssist(activity: Activity, uri: String) {
        viewModelScope.launch {
            if (currentProxyType() == null) loadProxyType()
            SendAssistLambda(this@GameAssistVM, activity, uri)(this)
        }
    }

    /** The assist needs the order's accelerator: it is brought up first when the order has one. */
    internal fun connectVpnIfNeed(activity: Activity, uri: String, callback: VpnStateCallback) {
        viewModelScope.launch {
            if (currentProxyType() == null && !loadProxyType()) {
                callback(false)
                return@launch
            }
            val proxy = Intent(activity, VPNProxyActivity::class.java)
                .putExtra(VPNProxyActivity.ARG_GAME_INFO_VO, mVPNProxyType.gameInfoVO)
            (activity as? FragmentActivity)?.let {
                val result = com.quamedex.autologin.core.widget.ActivityResultHoldFragment.launch(it, proxy)
                callback(result.resultCode == Activity.RESULT_OK)
            } ?: callback(false)
        }
    }

    /** The wait for the owner is over: timers and the websocket stop. */
    fun finishHelpWait() {
        resetTimer?.cancel()
        countDownTimer?.cancel()
        wsHelper?.stop()
        wsHelper = null
    }

    override fun onCleared() {
        finishHelpWait()
    }
}
