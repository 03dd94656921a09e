/*
 * Runs one of three token requests against BackupServerApi after reading a GameInfoVO from a
 * Bundle, and signals failure to observers through queueLiveData. Each public method launches a
 * coroutine in viewModelScope that first calls loadArguments, which fills the shared gameInfo
 * field, then waits 1500 ms and issues the request, bounded by withTimeout when timeoutMillis is
 * positive. Any exception posts true to queueLiveData, and a timeout also sends a tracking event
 * built from gameInfo. A successful request posts nothing.
 */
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

    /**
     * Only the catch blocks set this, always to true, so observers see true after a failed or
     * timed-out request.
     */
    val queueLiveData = MutableLiveData<Boolean>()

    fun backupTokenLaunchGame(arguments: Bundle, timeoutMillis: Long) {
        suspend fun requestBackupToken() {
            val params = HashMap<String, Any>()
            BackupServerApi.service.getBackupToken(params)
        }

        viewModelScope.launch {
            // This must come first because gameInfo is lateinit and the catch block reads it; with
            // no parcel the coroutine ends without posting anything.
            if (!loadArguments(arguments)) return@launch
            try {
                // The wait sits outside withTimeout, so with timeoutMillis 3000 the coroutine can
                // run about 4500 ms before timing out.
                delay(1500)
                // A positive timeout bounds the request; otherwise it runs unbounded
                if (timeoutMillis > 0) {
                    withTimeout(timeoutMillis) { requestBackupToken() }
                } else {
                    requestBackupToken()
                }
            } catch (e: Exception) {
                // A timeout or a failed request both end the request for the caller
                queueLiveData.postValue(true)
                // Only timeouts are tracked, with the timeout as the error code, for example
                // "3000".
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

    /**
     * Follows the same flow as backupTokenLaunchGame but calls getServerToken and logs the
     * exception before posting.
     */
    fun getServerOrderTokenToLaunchGame(arguments: Bundle, timeoutMillis: Long) {
        suspend fun requestServerOrderToken() {
            val params = HashMap<String, Any>()
            BackupServerApi.service.getServerToken(params)
        }

        viewModelScope.launch {
            if (!loadArguments(arguments)) return@launch
            try {
                delay(1500)
                if (timeoutMillis > 0) {
                    withTimeout(timeoutMillis) { requestServerOrderToken() }
                } else {
                    requestServerOrderToken()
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

    /**
     * Same steps and the same getServerToken endpoint as getServerOrderTokenToLaunchGame.
     */
    fun getServerTokenToCloudGame(arguments: Bundle, timeoutMillis: Long) {
        suspend fun requestCloudServerToken() {
            val params = HashMap<String, Any>()
            BackupServerApi.service.getServerToken(params)
        }

        viewModelScope.launch {
            if (!loadArguments(arguments)) return@launch
            try {
                delay(1500)
                if (timeoutMillis > 0) {
                    withTimeout(timeoutMillis) { requestCloudServerToken() }
                } else {
                    requestCloudServerToken()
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

    /**
     * Passes the orderQueue response through unchanged, with no timeout or catch, so any exception
     * reaches the caller.
     */
    private suspend fun requestQueue(params: Map<String, Any>): QLApiResponse<QueueResultVO> {
        return BackupServerApi.service.orderQueue(params)
    }

    /**
     * Reading this before a successful loadArguments throws UninitializedPropertyAccessException;
     * each successful load overwrites it, so overlapping launches share the most recent order.
     */
    lateinit var gameInfo: GameInfoVO

    /** The order in arguments ("gameInfoVO"); false when there is none. */
    fun loadArguments(arguments: Bundle): Boolean {
        // The elvis returns before assigning, so a missing parcel leaves any earlier gameInfo in
        // place.
        gameInfo = arguments.getParcelable("gameInfoVO") ?: return false
        return true
    }
}
