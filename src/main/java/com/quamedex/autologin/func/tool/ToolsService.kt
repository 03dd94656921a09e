/*
 * Runs the floating tool window as a started service that is controlled only through intents. Each
 * companion helper calls startService with a boolean command extra. onStartCommand then acts on
 * the first of showFloat, stopService, hideFloat and startActivity that is set. The order id
 * arrives with a show command, starts the view model's timer, and is handed to the panel activity
 * whenever it is launched.
 */
package com.quamedex.autologin.func.tool

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.IBinder
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.ext.describeIntent
import com.quamedex.autologin.common.ext.launchTask
import com.quamedex.autologin.func.tool.vm.ToolsVM
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope

class ToolsService : Service() {
    companion object {
        /**
         * Stopping also goes through startService, so onStartCommand hides the float before
         * calling stopSelf.
         */
        fun stopService(context: Context) {
            val intent = Intent(context, ToolsService::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("stopService", true)
            context.startService(intent)
        }

        fun showFloat(context: Context) {
            val intent = Intent(context, ToolsService::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("showFloat", true)
            context.startService(intent)
        }

        fun hideFloat(context: Context) {
            val intent = Intent(context, ToolsService::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("hideFloat", true)
            context.startService(intent)
        }

        /**
         * This is the only helper that supplies an order id, so it must run before startActivity
         * for the panel to receive one.
         */
        fun startService(context: Context, orderId: String) {
            val intent = Intent(context, ToolsService::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("showFloat", true)
            intent.putExtra("orderId", orderId)
            context.startService(intent)
        }
        fun startActivity(context: Context) {
            val intent = Intent(context, ToolsService::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("startActivity", true)
            context.startService(intent)
        }
    }

    private val logTag = "ToolsService"

    /**
     * This stays null until a showFloat intent carries orderId. If the panel is launched while it
     * is null, ToolsActivity finishes at once.
     */
    var orderId: String? = null

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation = newConfig.orientation
        QlTools.updateXy(orientation)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.d(logTag, "onDestroy")
        QlTools.hide()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId)
        }
        try {
            AppLogger.t(logTag).d("onStartCommand: ${intent.describeIntent()}")
            // The checks exclude each other, so an intent carrying both showFloat and stopService
            // only shows the float.
            if (intent.getBooleanExtra("showFloat", false)) {
                AppLogger.d(logTag, "showFloat")
                if (intent.hasExtra("orderId")) {
                    orderId = intent.getStringExtra("orderId")
                    GlobalScope.launchTask(Dispatchers.IO) {
                        // The let skips the timer when the extra's value is null.
                        orderId?.let {
                            ToolsVM.startTimer(it)
                        }

                    }
                }
                QlTools.show(this)
            } else if (intent.getBooleanExtra("stopService", false)) {
                AppLogger.d(logTag, "stopService")
                QlTools.hide()
                stopSelf()
            } else if (intent.getBooleanExtra("hideFloat", false)) {
                AppLogger.d(logTag, "hideFloat")
                QlTools.hide()
            } else if (intent.getBooleanExtra("startActivity", false)) {
                AppLogger.d(logTag, "startActivity")
                val intent = Intent(this, ToolsActivity::class.java)
                intent.putExtra("orderId", orderId)
                // NO_HISTORY finishes the panel once the user leaves it. NEW_TASK is required
                // because a service has no task to launch an activity into.
                intent.flags = Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                        Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        } catch (e: Exception) {
            // Errors are logged and swallowed, so a failed command leaves the service running in
            // its previous state.
            AppLogger.e(logTag, "Error in onStartCommand", e)
        }
        return super.onStartCommand(intent, flags, startId)
    }
}
