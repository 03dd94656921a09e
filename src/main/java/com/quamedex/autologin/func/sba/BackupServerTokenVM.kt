package com.quamedex.autologin.func.sba

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quamedex.autologin.common.tracking.EventTracker
import com.quamedex.autologin.core.arch.BaseViewModel
import com.quamedex.autologin.core.arch.QLApiResponse
import com.quamedex.autologin.func.sba.vo.QueueResultVO
import com.quamedex.shadow.api.lib.GameInfoVO
import com.orhanobut.logger.Logger
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class BackupServerTokenVM : BaseViewModel() {

    val queueLiveData = MutableLiveData<Boolean>()

    fun backupTokenLaunchGame(arguments: Bundle, timeoutMillis: Long) {
        suspend fun __backupTokenLaunchGame() {
            val params = HashMap<String, Any>()
            suspend { BackupServerApi.service.getBackupToken(params) }.invoke()
        }

        viewModelScope.launch {
            if (!loadArguments(arguments)) return@launch
            try {
                delay(1500)
                // A positive timeout bounds the request; otherwise it runs unbounded
                if (timeoutMillis > 0) {
                    withTimeout(timeoutMillis) { __backupTokenLaunchGame() }
                } else {
                    __backupTokenLaunchGame()
                }
            } catch (e: Exception) {
                // A timeout or a failed request both end the request for the caller
                queueLiveData.postValue(true)
                if (e is TimeoutCancellationException) {
                    EventTracker.track(
                        eventType = "",
                        eventValue = "${gameInfo.qlSupportType}",
                        errorCode = timeoutMillis.toString(),
                        eventProperties = gameInfo.toEventProperties()
                    )
                }
            }
        }
    }

    fun getServerOrderTokenToLaunchGame(arguments: Bundle, timeoutMillis: Long) {
        suspend fun __getServerOrderTokenToLaunchGame() {
            val params = HashMap<String, Any>()
            val result = suspend { BackupServerApi.service.getServerToken(params) }.invoke()
        }

        viewModelScope.launch {
            if (!loadArguments(arguments)) return@launch
            try {
                delay(1500)
                if (timeoutMillis > 0) {
                    withTimeout(timeoutMillis) { __getServerOrderTokenToLaunchGame() }
                } else {
                    __getServerOrderTokenToLaunchGame()
                }
            } catch (e: Exception) {
                Logger.e("$e")
                queueLiveData.postValue(true)
                if (e is TimeoutCancellationException) {
                    EventTracker.track(
                        eventType = "",
                        eventValue = "${gameInfo.qlSupportType}",
                        errorCode = timeoutMillis.toString(),
                        eventProperties = gameInfo.toEventProperties()
                    )
                }
            }
        }
    }

    fun getServerTokenToCloudGame(arguments: Bundle, timeoutMillis: Long) {
        suspend fun __getServerTokenToCloudGame() {
            val params = HashMap<String, Any>()
            val result = suspend { BackupServerApi.service.getServerToken(params) }.invoke()
        }

        viewModelScope.launch {
            if (!loadArguments(arguments)) return@launch
            try {
                delay(1500)
                if (timeoutMillis > 0) {
                    withTimeout(timeoutMillis) { __getServerTokenToCloudGame() }
                } else {
                    __getServerTokenToCloudGame()
                }
            } catch (e: Exception) {
                Logger.e("$e")
                queueLiveData.postValue(true)
                if (e is TimeoutCancellationException) {
                    EventTracker.track(
                        eventType = "",
                        eventValue = "${gameInfo.qlSupportType}",
                        errorCode = timeoutMillis.toString(),
                        eventProperties = gameInfo.toEventProperties()
                    )
                }
            }
        }
    }

    private suspend fun requestQueue(params: Map<String, Any>): QLApiResponse<QueueResultVO> {
        val orderQueueResponse = suspend { BackupServerApi.service.orderQueue(params) }.invoke()
        return orderQueueResponse
    }

    lateinit var gameInfo: GameInfoVO

    /** The order in arguments ("gameInfoVO"); false when there is none. */
    fun loadArguments(arguments: Bundle): Boolean {
        gameInfo = arguments.getParcelable("gameInfoVO") ?: return false
        return true
    }
}
