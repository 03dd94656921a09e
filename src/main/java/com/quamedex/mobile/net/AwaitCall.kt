package com.quamedex.mobile.net

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Enqueues the call and resumes with its body; an HTTP error status, a null body or a transport
 * failure is thrown. Cancelling the coroutine cancels the call.
 */
suspend fun <T> Call<T>.awaitCall(): T = suspendCancellableCoroutine { cont ->
    cont.invokeOnCancellation { cancel() }
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            when {
                !response.isSuccessful -> cont.resumeWithException(HttpException(response))
                body == null -> cont.resumeWithException(NullPointerException("Response body is null: $response"))
                else -> cont.resume(body)
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            cont.resumeWithException(t)
        }
    })
}

/** The call's outcome as a Result: the body (null when empty) or the failure. */
suspend fun <T> Call<T>.awaitResultCall(): Result<T?> = try {
    val response = suspendCancellableCoroutine<Response<T>> { cont ->
        cont.invokeOnCancellation { cancel() }
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) = cont.resume(response)
            override fun onFailure(call: Call<T>, t: Throwable) = cont.resumeWithException(t)
        })
    }
    if (response.isSuccessful) Result.success(response.body()) else Result.failure(HttpException(response))
} catch (e: kotlinx.coroutines.CancellationException) {
    throw e
} catch (e: Throwable) {
    Result.failure(e)
}
