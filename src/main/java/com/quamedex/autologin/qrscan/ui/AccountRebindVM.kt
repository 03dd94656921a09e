/*
 * Holds the state of the account rebind flow after a QR scan. Screens observe stateLiveData, and
 * the order-queue polling and ticket reporting, written as extensions on this class, post
 * ScanState values into it. The caller must set gameInfo, openScene, orderLogin and source before
 * starting a request, because each request map and tracking event is built from them. A
 * main-thread Handler carries a delayed cancel, and onCleared removes it and cancels verifyJob so
 * nothing is posted after the view model is gone.
 */
package com.quamedex.autologin.qrscan.ui

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quamedex.autologin.cloudgame.haima.HaimaTimeStamp
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.ext.launchSafely
import com.quamedex.autologin.common.tracking.EventTracker
import com.quamedex.autologin.common.utils.encode_MD5
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.arch.BaseViewModel
import com.quamedex.autologin.core.strategy.QuickStrategy
import com.quamedex.shadow.api.lib.GameInfoVO
import kotlinx.coroutines.Job

class AccountRebindVM : BaseViewModel() {
    val stateLiveData = MutableLiveData<ScanState>()
    var verifyJob: Job? = null
    /**
     * This is the same object as stateLiveData under a second name, so a value posted to either
     * one is seen through both.
     */
    val state: MutableLiveData<ScanState> = stateLiveData

    //秒
    var countdownSeconds = 180
    internal val handler = Handler(Looper.getMainLooper())
    /**
     * The slider-verification step posts this with a delay; when it runs, the screen gets
     * ScanCancelState.
     */
    internal val timeoutRunnable = Runnable { stateLiveData.postValue(ScanCancelState.INSTANCE) }

    var gameInfo: GameInfoVO? = null

    var openScene: String? = null

    var orderLogin: String? = null

    var source: String? = null

    override fun onCleared() {
        super.onCleared()
        handler.removeCallbacks(timeoutRunnable)
        verifyJob?.cancel()
    }

    /**
     * Builds the order-queue parameters and passes them, with period and this view model, to
     * QuickPayApi on viewModelScope. open_type is 4 only when openScene equals the tracking name
     * for "2.3-scan", and 12 for any other scene or for null.
     */
    fun loopCheckVerificationExpired(period: Int) {
        val params = mutableMapOf<String, Any?>(
            "order_id" to gameInfo?.orderId.orEmpty(),
            "order_login" to orderLogin.orEmpty(),
            "source" to source.orEmpty(),
            "open_type" to if (openScene == QuickStrategy.toTrackingScreen("2.3-scan")) 4 else 12,
            "quick_version" to QuamedexGameCore.instance.hostAppInfo.quickVersion
        )
        // Only clients for which isNoneAuthorizedClient is true send these extra fields. Their
        // api_token is the MD5 of the fixed prefix, the same timestamp and the unlock code, in
        // that order, so the time sent must match the one hashed.
        if (QuamedexGameCore.instance.isNoneAuthorizedClient) {
            val timeStamp = HaimaTimeStamp.timeStamp(1000L)
            params["uncode"] = gameInfo?.unlockCode ?: ""
            params["time"] = timeStamp
            params["api_token"] =
                ("quickgetServerOrderToken" + timeStamp + gameInfo?.unlockCode).encode_MD5()
        }
        viewModelScope.launchSafely {
            QuickPayApi.loopCheckVerificationExpired(
                period,
                params,
                viewModel = this@AccountRebindVM
            )
        }
    }

    fun reportEvent(screenAction: String) {
        val trackingScreen = openScene.orEmpty()
        EventTracker.track(
            trackingScreen = trackingScreen,
            localEventName = screenAction,
            eventProperties = gameInfo?.toEventProperties()
        )
        AppLogger.t("rebind").d(screenAction)
    }

    /**
     * The companion's constant serves the whole view model; loopCheckVerificationExpired(timeout,
     * params) and reportTicket extend it from separate files.
     */
    companion object {
        const val INITIAL_STATE = 0
    }
}
