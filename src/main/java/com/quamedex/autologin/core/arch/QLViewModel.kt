package com.quamedex.autologin.core.arch

import androidx.lifecycle.ViewModel
import com.quamedex.autologin.common.ext.AppLogger
import kotlinx.coroutines.CancellationException

/**
 * Base of the SDK's view models. The safe calls turn a failed request into a failed answer.
 */
open class QLViewModel : ViewModel() {
    companion object {
        suspend fun <T> suspendSafeCall(apiCall: suspend () -> QLApiResponse<T>): QLApiResponse<T> = try {
            apiCall()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            AppLogger.e(e, "request failed")
            QLApiResponse(QLApiResponse.STATUS_FAILED, e.message)
        }

        /** The raw answer of a request, or "" when it failed. */
        suspend fun suspendStringSafeCall(apiCall: suspend () -> String): String = try {
            apiCall()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            AppLogger.e(e, "request failed")
            ""
        }
    }
}
