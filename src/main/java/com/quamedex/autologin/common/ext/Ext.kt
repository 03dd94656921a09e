package com.quamedex.autologin.common.ext

import android.content.Context
import android.content.Intent
import android.util.Log
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.quamedex.autologin.core.QuamedexGameCore
import androidx.fragment.app.Fragment
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The text URL-decoded; text that does not decode stays as it is. */
fun String.toURLDecoder(): String = runCatching { java.net.URLDecoder.decode(this, "UTF-8") }.getOrDefault(this)

/** Where a login was started from; blank means the host app. */
fun normalizeSource(source: String): String = source.trim().ifEmpty { "app" }

/** dp in pixels, rounded. */
fun Context.dp(value: Float): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

/** The signature of a request that the client signs itself: uncode, time and MD5(prefix + time + uncode). */
fun appendRequestParams(signPrefix: String, unlockCode: String, orderId: String, params: MutableMap<String, String>) {
    val time = (System.currentTimeMillis() / 1000).toString()
    params["uncode"] = unlockCode
    params["order_id"] = orderId
    params["time"] = time
    params["api_token"] = com.quamedex.autologin.common.utils.Base64Utils.encode_MD5(signPrefix + time + unlockCode)
}

fun Fragment.toast(message: String) {
    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
}

/** A toast from any thread. */
fun showToast(message: String?) {
    val context = QuamedexGameCore.instance.context
    Handler(Looper.getMainLooper()).post { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
}

/** Launches block; a failure in it is logged instead of crashing the scope. */
fun CoroutineScope.launchCoroutine(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    launch(context + CoroutineExceptionHandler { _, e -> AppLogger.e(e, "coroutine failed") }, block = block)

/** The other launch forms of the SDK's code: each logs a failure instead of crashing the scope. */
fun CoroutineScope.launchJob(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    launchCoroutine(context, block)

fun CoroutineScope.launchTask(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    launchCoroutine(context, block)

fun CoroutineScope.launch(block: suspend CoroutineScope.() -> Unit): Job = launchCoroutine(EmptyCoroutineContext, block)

fun launchSafely(scope: CoroutineScope, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    scope.launchCoroutine(context, block)

/** Runs executeBlock until it reports done, loopUseCase times at most, two seconds apart; failures go to handler. */
fun CoroutineScope.launchSafely(
    handler: CoroutineExceptionHandler,
    executeBlock: suspend CoroutineScope.() -> Boolean,
    loopUseCase: Int
): Job = launch(handler) {
    repeat(loopUseCase) {
        if (executeBlock()) return@launch
        kotlinx.coroutines.delay(2000)
    }
}

@JvmName("launchSafelyIn")
fun CoroutineScope.launchSafely(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    launchCoroutine(context, block)

@JvmName("launchIn")
fun launch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = scope.launchCoroutine(EmptyCoroutineContext, block)

/** The number in text, or defaultValue when there is none. */
fun String?.toSafeInt(defaultValue: Int): Int = this?.trim()?.toIntOrNull() ?: defaultValue

/** The intent's action, data and extras, for the log. */
fun Intent.describeIntent(): String =
    "Intent(action=$action, data=$data, extras=${extras?.keySet()?.associateWith { extras?.get(it) }})"

fun CoroutineScope.safeLaunch(block: suspend CoroutineScope.() -> Unit): Job = launchCoroutine(EmptyCoroutineContext, block)

fun String?.logWarn() = AppLogger.t("warn").w(this ?: "")

/** The app's label as the launcher shows it. */
fun appName(context: Context): String = context.applicationInfo.loadLabel(context.packageManager).toString()

/** A VPN state name for the log, "unknown" when there is none. */
fun String?.toStateLabel(): String = this ?: "unknown"

object Logger2 {
    @JvmStatic
    fun getStackTraceString(e: Throwable): String = Log.getStackTraceString(e)
}

/** Runs a shell command and waits for it, with what it printed. */
object ShellRunner {
    data class Result(val exitCode: Int, val output: String, val error: String)

    fun exec(command: String): Result = try {
        val process = ProcessBuilder(command.split(" ")).start()
        val output = process.inputStream.bufferedReader().readText()
        val error = process.errorStream.bufferedReader().readText()
        Result(process.waitFor(), output, error)
    } catch (e: java.io.IOException) {
        Result(-1, "", e.message ?: "")
    }
}

/** The number, or defaultValue when there is none. */
fun Int?.num2Int(defaultValue: Int): Int = this ?: defaultValue
