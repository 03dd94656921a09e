package com.quamedex.autologin.func.switchaccount

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.tracking.EventTracker
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.arch.BaseViewModel
import com.quamedex.autologin.core.strategy.QuickLoginEvent
import com.quamedex.autologin.core.strategy.QuickLoginProtocol
import com.quamedex.autologin.func.switchaccount.vo.SwitchAccountParamVO
import com.quamedex.shadow.api.lib.GameInfoVO
import kotlinx.coroutines.launch

class SwitchOrderViewModel : BaseViewModel() {

    /**
     * Read by getStatus because it is updated at once, while postValue reaches the LiveData later.
     */
    private var currentStatus: SwitchOrderStatus? = null

    private val statusLiveData = MutableLiveData<SwitchOrderStatus>()
    /**
     * Same object as statusLiveData, so values set through it do not update currentStatus.
     */
    val statusData: MutableLiveData<SwitchOrderStatus> = statusLiveData
    val status: LiveData<SwitchOrderStatus> get() = statusLiveData

    var remark = ""
    /**
     * Stays -1 when the arguments carry no "changeOrderTimeout".
     */
    var changeOrderTimeout = -1

    /**
     * Reading this before loadArguments returns true throws UninitializedPropertyAccessException.
     */
    lateinit var gameInfo: GameInfoVO

    /** The order, under the name the switch flows use. */
    val gameInfoVO: GameInfoVO get() = gameInfo

    var paramVO: SwitchAccountParamVO? = null

    fun requestSwitchOrder(completion: () -> Unit) {
        // The coroutine is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            runRequestSwitchOrder(completion)
        }
    }

    fun reportCancelSwitchOrder(completion: () -> Unit) {
        AppLogger.d("换号失败,不换号了。")
        // Logged and tracked before launching, so the event is recorded even if the coroutine is
        // later cancelled.
        EventTracker.trackEvent(
            "",
            "",
            props = gameInfo.toEventProperties()
        )
        viewModelScope.launch {
            runReportCancelSwitchOrder(completion)
        }
    }

    fun showNewOrderOnSuccess(status: ReplaceOrderStatus, pressImmeLogin: Boolean) {
        AppLogger.d("换号成功,立即上号, orderId=${status.orderId}, unlockCode=${status.unlockCode}")
        // pressImmeLogin picks the tracked branch and also sets ql_imme.
        if (pressImmeLogin) {
            EventTracker.trackEvent(
                "",
                "",
                props = gameInfo.toEventProperties()
            )
        } else {
            EventTracker.trackEvent(
                "",
                "",
                props = gameInfo.toEventProperties()
            )
        }
        // Any Throwable from here on is dropped, including one from the fallback.
        try {
            val activity = QuamedexGameCore.instance.context
            val qlImme = if (pressImmeLogin) 1 else 0
            val intent = Intent(Intent.ACTION_VIEW).setData(
                Uri.parse("app://app.example/orderdesc?id=${status.orderId}&ql_imme=$qlImme")
            )
            startActivitySafely(activity, intent) {
                lookNewOrderWhenSuccessFallback(activity, status, qlImme)
            }

        } catch (e: Throwable) {
        }
    }

    fun lookMoreAccounts() {
        AppLogger.d("")
        EventTracker.trackEvent(
            "",
            "",
            props = gameInfo.toEventProperties()
        )
        try {
            val activity = QuamedexGameCore.instance.context
            val intent = Intent(Intent.ACTION_VIEW).setData(
                Uri.parse("app://app.example/mainActivity?uri=native://RentActivity?gameId=${gameInfo.gameId}&gameName=${Uri.encode(gameInfo.gameName)}")
            )
            startActivitySafely(activity, intent) {
                lookMoreAccountsFallback(activity)
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * 换号失败时记录原因,并通知前台。
     */
    fun sendSwitchFailToFront(reason: String) {
        AppLogger.d("" + reason)
        EventTracker.trackEvent(
            "",
            "",
            reason,
            props = gameInfo.toEventProperties()
        )
        // Logging and tracking above have already run whether or not this send succeeds.
        try {
            QuickLoginProtocol.sendQuickLoginEvent(QuickLoginEvent.SwitchAccountFailToFront)
        } catch (e: Throwable) {
            // 即使发送消息到前台失败,也不影响后续步骤。
        }
    }


    fun getStatus(): SwitchOrderStatus {
        // SwitchInitState until a status is posted or loadArguments fails.
        return currentStatus ?: SwitchInitState
    }

    internal fun postStatus(status: SwitchOrderStatus) {
        // The field is set first so getStatus sees the new status at once. Rapid postValue calls
        // may reach observers as only the last value.
        currentStatus = status
        statusLiveData.postValue(status)
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }

    private suspend fun runRequestSwitchOrder(completion: () -> Unit) = requestSwitchOrderFlow(completion)

    private suspend fun runReportCancelSwitchOrder(completion: () -> Unit) = reportCancelSwitchOrderAndNotify(completion)

    /** The order detail page could not open: the order's detail in the host app, then the launcher. */
    private fun lookNewOrderWhenSuccessFallback(context: Context, status: ReplaceOrderStatus, qlImme: Int) =
        LaunchOrderDetailAction(this, context, status, qlImme).invoke()

    private fun lookMoreAccountsFallback(context: Context) = LookMoreAccountsAction(this, context).invoke()

    fun loadArguments(
        arguments: Bundle?,
    ): Boolean {
        // A null Bundle and a missing key both take the dismiss path.
        val gameInfo: GameInfoVO? = arguments?.getParcelable("gameInfoVO")
        if (gameInfo == null) {
            currentStatus = SwitchDismissState
            statusLiveData.postValue(SwitchDismissState)
            // gameInfo stays uninitialized on this path.
            return false
        } else {
            this.gameInfo = gameInfo
            // arguments cannot be null here because gameInfo was read from it. paramVO may still
            // be null.
            this.paramVO = arguments!!.getParcelable("paramVO")
            this.remark = arguments.getString("remark", "")
            changeOrderTimeout = arguments.getInt("changeOrderTimeout", -1)
            EventTracker.trackEvent(
                "",
                "",
                props = this.gameInfo.toEventProperties()
            )
            return true
        }
    }

    /**
     * 只在本应用内能处理该 intent 时才打开页面,否则执行 tryNext。
     */
    fun startActivitySafely(context: Context, intent: Intent, tryNext: () -> Unit) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT.
        val list: List<ResolveInfo> = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (list.isNotEmpty()) {
            // Matches from other packages are ignored, so the link only opens inside this app.
            val info = list.firstOrNull { it.activityInfo.packageName == context.packageName }
            if (info != null) {
                // NEW_TASK is needed when the context is not an Activity. CLEAR_TOP reuses an
                // existing instance and clears what is above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.setPackage(context.packageName)
                intent.setClassName(context.packageName, info.activityInfo.name)
                context.startActivity(intent)
                return
            }
        }
        // Reached when nothing resolves or only other packages do.
        tryNext()
    }
}
