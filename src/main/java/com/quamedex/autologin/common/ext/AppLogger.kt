package com.quamedex.autologin.common.ext

import com.orhanobut.logger.Logger
import com.orhanobut.logger.Printer

/**
 * The SDK's log, over the orhanobut Logger and whatever adapters QuamedexGameClient adds to it.
 */
object AppLogger {
    private const val TAG = "QuamedexSDK"

    fun d(msg: String) = Logger.t(TAG).d(msg)

    fun d(tag: String, msg: String) = Logger.t(tag).d(msg)

    fun v(msg: String) = Logger.t(TAG).v(msg)

    fun i(msg: String) = Logger.t(TAG).i(msg)

    fun i(e: Throwable) = Logger.t(TAG).i(e.stackTraceToString())

    fun e(msg: String) = Logger.t(TAG).e(msg)

    fun e(e: Throwable) = Logger.t(TAG).e(e, "")

    fun e(e: Throwable, msg: String) = Logger.t(TAG).e(e, msg)

    fun e(tag: String, msg: String, e: Throwable) = Logger.t(tag).e(e, msg)

    fun t(tag: String): Printer = Logger.t(tag)

    /** A printer for long bodies, such as decrypted responses, under a tag of its own. */
    fun skipFile(): Printer = Logger.t("$TAG-body")
}
