package com.quamedex.autologin.qrscan

import android.content.Context
import android.content.Intent
import android.os.Bundle

/** Tells the host app what the login screens do, by broadcasts within its own package. */
object AnalyticsReporter {
    fun report(context: Context, action: String, extra: Bundle?) {
        val intent = Intent(action).setPackage(context.packageName)
        extra?.let { intent.putExtras(it) }
        context.sendBroadcast(intent)
    }
}
