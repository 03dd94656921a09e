package com.quamedex.autologin.common.ext

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.quamedex.autologin.core.QuamedexGameCore
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** A request parameter value: null becomes "". */
fun toParamValue(value: String?): String = value ?: ""

fun String?.nonNullString(): String = this ?: ""

/** Where a login was started from; blank means the host app. */
fun normalizeSource(source: String): String = source.trim().ifEmpty { "app" }

/** A toast from any thread. */
fun showToast(message: String?) {
    val context = QuamedexGameCore.instance.context
    Handler(Looper.getMainLooper()).post { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
}

/** Launches block; a failure in it is logged instead of crashing the scope. */
fun CoroutineScope.launchCoroutine(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    launch(context + CoroutineExceptionHandler { _, e -> AppLogger.e(e, "coroutine failed") }, block = block)
