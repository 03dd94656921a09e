package com.quamedex.autologin.func.tool.vm

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quamedex.autologin.common.ext.launchTask
import com.quamedex.autologin.core.arch.BaseViewModel
import com.quamedex.autologin.func.tool.vo.RenterDetailVO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job

class ToolsVM : BaseViewModel() {
    val detailData = MutableLiveData<Any?>()
    /**
     * detail is the same MutableLiveData object as detailData, not a read-only view, so values
     * posted through either reach the same observers.
     */
    val detail = detailData
    var renterDetail: RenterDetailVO? = null
    var lastOrderId: String? = null
    fun submitOrder(submitMap: MutableMap<String, Any>, index: Int, selectedTime: String) {
        viewModelScope.launchTask {
            doOrderSubmit(submitMap, index, selectedTime)
        }
    }

    fun openKefuPage() {
        // Uses GlobalScope, so this job keeps running after viewModelScope is cleared.
        GlobalScope.launchTask(Dispatchers.Main) {
            goKfPage()
        }
    }

    // Opens the intent with one of this app's own activities if it can handle it, otherwise calls tryNext
    fun launchInAppActivity(context: Context, intent: Intent, tryNext: () -> Unit) {
        val activityList = context.packageManager.queryIntentActivities(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        if (activityList.isEmpty()) {
            tryNext()
        } else {
            val info = activityList.find {
                it.activityInfo.packageName == context.packageName
            }
            if (info != null) {
                intent.apply {
                    // NEW_TASK lets a non-activity context start the activity; CLEAR_TOP reuses an
                    // existing instance in the stack.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    setPackage(context.packageName)
                    // Pins the intent to the matching activity in this app, so no other app's
                    // handler receives it.
                    setClassName(context.packageName, info.activityInfo.name)
                }
                context.startActivity(intent)
            } else {
                tryNext()
            }
        }
    }

    fun loadOrderDetail(fromInit: Boolean) {
        viewModelScope.launchTask {
            if (fromInit) {
                // Emits the previous order id, or "" when none, before it is cleared below.
                state = InitEvent(lastOrderId ?: "")
            }
            lastOrderId = null
            getOrderDetail(fromInit)
        }
    }
    companion object {
        /**
         * A companion field, so one job is shared by every ToolsVM instance.
         */
        var kfJob: Job? = null
    }
}
