/*
 * Drives a rental-renewal tool screen: it loads the current order's details, submits renewal
 * orders, and sends the user to renewal or support pages through deep links. Results reach the UI
 * only as ViewState values posted to mutableDetail: LoadingState first, then ReadyState, InitEvent
 * or ReletError. lastOrderId must be set before loading or submitting, because every request and
 * link is built from it. A successful renewal reloads the details with getOrderDetail(true), which
 * then calls startTimer to schedule the end-of-rent tip and the service stop.
 */
package com.quamedex.autologin.func.tool.vm

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.ext.launchJob
import com.quamedex.autologin.common.ext.launchTask
import com.quamedex.autologin.common.ext.showToast
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.arch.QLViewModel
import com.quamedex.autologin.func.tool.QlTools
import com.quamedex.autologin.func.tool.ToolApi
import com.quamedex.autologin.func.tool.ToolsService
import com.quamedex.autologin.func.tool.vo.RenterDetailVO
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Order state belongs to each ViewModel instance, while the end-of-rent timer lives in the
 * companion.
 */
class ToolsVM : QLViewModel() {
    /**
     * Set only by a successful getOrderDetail response; it stays null until then and keeps its old
     * value when a later request fails.
     */
    var renterDetail: RenterDetailVO? = null

    companion object {
        /**
         * Because it is in the companion, one timer is shared by every ToolsVM, and it is replaced
         * each time startTimer runs.
         */
        private var kfJob: Job? = null  // 保留唯一计时器实例
        /**
         * Fetches the order again and reads the end time (etimer) of the first in-rent entry to
         * schedule two delayed actions: a tip 15 minutes before the end, and stopping ToolsService
         * at the end. The previous job is cancelled first, and the new one is stored through also.
         * If the server reports that the order no longer qualifies for renewal, the service is
         * stopped at once.
         */
        suspend fun startTimer(orderId: String) : Job{
            kfJob?.cancel()

            // 创建新计时器并赋值给 kfJob
            return GlobalScope.launchJob(Dispatchers.IO) {
                val map: MutableMap<String, Any> = mutableMapOf()
                map["orderId"] = orderId
                val response = QLViewModel.suspendSafeCall {
                    ToolApi.service.fetchRenterDetail(map)
                }
                if (response.isSuccess) {    // 订单查询成功
                    val vo = response.data
                    // Without an end time, nothing is scheduled.
                    val etimer = vo?.orderInRent?.firstOrNull()?.etimer
                    if (etimer != null) {
                        try {
                            // 解析订单结束时间
                            val endTime =
                                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(
                                    etimer
                                ) ?: Date()
                            // A null parse result falls back to the current time, so millisLeft is
                            // about zero and the service stop below fires almost at once.
                            val now = Date()

                            val millisLeft = endTime.time - now.time
                            // Example: an end 30 minutes away gives millisLeft 1,800,000 and
                            // tipDelay 900,000, so the tip shows after 15 minutes. An end 10
                            // minutes away gives a negative tipDelay, so only the log line runs.
                            val tipDelay = millisLeft - (15 * 60 * 1000).toLong()
                            if (tipDelay > 0) {
                                launchJob {
                                    delay(tipDelay)
                                    // The tip touches the window's views, so it runs on Main.
                                    withContext(Dispatchers.Main) { QlTools.showTip2() }
                                }
                            } else {
                                AppLogger.i("剩余时间已经少于或等于15分钟")
                            }
                            // This is scheduled whether or not a tip was. A non-positive
                            // millisLeft (order already ended) makes delay return immediately.
                            launchJob {
                                delay(millisLeft)
                                ToolsService.stopService(QuamedexGameCore.instance.context)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    // Only this exact server message stops the service; any other failure leaves
                    // it running.
                    if (response.message == "此订单不符合续租条件") {
                        ToolsService.stopService(QuamedexGameCore.instance.context)
                    }
                }
            }.also { kfJob = it }
        }
    }
    val mutableDetail = MutableLiveData<ViewState>()
    /**
     * detail is the same MutableLiveData object as mutableDetail, not a read-only view, so values
     * posted through either reach the same observers.
     */
    val detail = mutableDetail
    var lastOrderId: String? = null

    /**
     * Shows loading, submits the renewal, and on success hands off to getOrderDetail(true), which
     * posts ReadyState and restarts the timer. Every failure clears loading and ends in either a
     * deep-link redirect or a toast plus ReletError(false).
     */
    fun doOrderSubmit(submitMap: MutableMap<String, Any>, rentType: Int, selectedTime: String) {
        viewModelScope.launch {
            // 显示加载中 提交续租订单
            mutableDetail.postValue(LoadingState(true))
            val response = suspendSafeCall {
                ToolApi.service.reletOrderDo(submitMap)
            }
            if (response.isSuccess) {
                // 续租成功，刷新订单详情
                mutableDetail.postValue(LoadingState(false))
                getOrderDetail(true)
                return@launch
            }
            // 消息码
            when (response.status) {
                // Statuses 2029 and 2030 redirect to a renewal page; all other statuses show the
                // server message.
                2029, 2030 -> {

                    // Keeps the loading state visible for 3 seconds before redirecting.
                    delay(3 * 1000)
                    mutableDetail.postValue(LoadingState(false))
                    val context: Context = QuamedexGameCore.instance.context
                    val intent = Intent(Intent.ACTION_VIEW)
                        .setData(
                            Uri.parse("rentapp://rent.example/df_link?jump_path=rentapp://rent.example/df_zhw/relet_order"
                                    + "?rentType=" + rentType
                                    + "&time_num=" + selectedTime
                                    + "&preOrder=1"
                                    + "&orderId=" + lastOrderId)
                        )
                    // Tries the renewal link in this app first, then the order-detail link. If
                    // neither resolves to one of this app's activities, nothing is opened.
                    launchInAppActivity(context, intent) {
                        val intent = Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse(
                                    "hostapp://app/all?jump=/df_zhw/order_detail"
                                            + "?orderId=" + lastOrderId
                                            + "&preOrder=1"
                                            + "&time_num=" + selectedTime))
                        launchInAppActivity(context, intent) {


                        }
                    }
                    return@launch
                }

                2031 -> {
                    mutableDetail.postValue(LoadingState(false))
                    showToast(response.message)
                    mutableDetail.postValue(ReletError(false))
                    return@launch
                }

                else -> {
                    mutableDetail.postValue(LoadingState(false))
                    showToast(response.message)
                    mutableDetail.postValue(ReletError(false))

                }
            }
        }
    }

    /**
     * Loads details for lastOrderId into renterDetail. With isShowSuccessToast it posts ReadyState
     * and restarts the timer; otherwise it posts InitEvent. Any failure posts ReletError(true).
     */
    fun getOrderDetail(isShowSuccessToast: Boolean) {
        viewModelScope.launch {
            // 获取订单详情
            val map: MutableMap<String, Any> = mutableMapOf()
            // Details always come from lastOrderId; null becomes "".
            map["orderId"] = lastOrderId.orEmpty()
            val response = suspendSafeCall {
                ToolApi.service.fetchRenterDetail(map)
            }
            if (response.isSuccess) {    // 订单查询成功
                renterDetail = response.data

                if (isShowSuccessToast) {
                    // 续租成功提示
                    mutableDetail.postValue(ReadyState.INSTANCE)
                    // startTimer is a suspend function, so it runs in its own IO job; it cancels
                    // the earlier timer itself.
                    GlobalScope.launchJob(Dispatchers.IO) {
                        lastOrderId?.let { startTimer(it) }
                    }
                } else {
                    mutableDetail.postValue(InitEvent(lastOrderId.orEmpty()))
                }


            } else {
                if (response.message == "此订单不符合续租条件") {
                    mutableDetail.postValue(ReletError(true))
                } else {
                    mutableDetail.postValue(ReletError(true))
                }
            }
        }

    }

    /**
     * Opens the customer-service page by trying two deep links in order through
     * launchInAppActivity. If neither resolves to one of this app's activities, nothing happens.
     */
    fun goKfPage() {
        viewModelScope.launch {

            val context: Context = QuamedexGameCore.instance.context
            var intent = Intent(Intent.ACTION_VIEW)
                .setData(
                    Uri.parse("rentapp://rent.example/clientservice")
                )
            launchInAppActivity(context, intent) {
                var intent = Intent(Intent.ACTION_VIEW)
                    .setData(
                        Uri.parse("hostapp://app/all?jump=native://kf")
                    )
                launchInAppActivity(QuamedexGameCore.instance.context, intent) {

                }
            }
        }
    }

    /**
     * index is passed through as rentType.
     */
    fun submitOrder(submitMap: MutableMap<String, Any>, index: Int, selectedTime: String) {
        viewModelScope.launchTask {
            doOrderSubmit(submitMap, index, selectedTime)
        }
    }

    fun openKefuPage() {
        // Runs on Main because goKfPage ends in startActivity.
        GlobalScope.launchTask(Dispatchers.Main) {
            goKfPage()
        }
    }

    // Opens the intent with one of this app's own activities if it can handle it, otherwise calls tryNext
    fun launchInAppActivity(context: Context, intent: Intent, tryNext: () -> Unit) {
        // MATCH_DEFAULT_ONLY limits results to activities that accept CATEGORY_DEFAULT, which are
        // the ones an implicit startActivity could reach.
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
            // Matches from other packages are ignored, so a link that only resolves in another app
            // falls through to tryNext.
            if (info != null) {
                intent.apply {
                    // NEW_TASK is required when the context is not an Activity. CLEAR_TOP closes
                    // any activities above an existing instance of the target in its task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    setPackage(context.packageName)
                    // Pins the intent to the matched activity, so no chooser can appear.
                    setClassName(context.packageName, info.activityInfo.name)
                }
                context.startActivity(intent)
            } else {
                tryNext()
            }
        }
    }

    /**
     * With fromInit true, the screen receives InitEvent, then ReadyState once details arrive, and
     * the timer restarts. With fromInit false, only getOrderDetail's InitEvent is posted.
     */
    fun loadOrderDetail(fromInit: Boolean) {
        viewModelScope.launchTask {
            if (fromInit) {
                // Emits the current order id, or "" when none, before the details load.
                mutableDetail.postValue(InitEvent(lastOrderId ?: ""))
            }
            getOrderDetail(fromInit)
        }
    }
}
