package com.quamedex.autologin.func.help

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.core.arch.QLViewModel
import com.quamedex.autologin.core.widget.QLTipDialog
import com.quamedex.autologin.func.help.vo.HzHelperInfoVO
import com.quamedex.autologin.func.help.vo.OrderHelperStatusVO
import com.quamedex.shadow.api.lib.GameInfoVO
import kotlinx.coroutines.launch

/** The owner-assist screen's order, its helper settings and the server's answers. */
class OrderHelperVM : QLViewModel() {
    private lateinit var gameInfo: GameInfoVO
    lateinit var helperInfo: HzHelperInfoVO

    /** True once the user may start: the detection, or the captcha before it, begins. */
    val detectionLiveData = MutableLiveData<Boolean>()
    val detectionStart: LiveData<Boolean> = detectionLiveData
    val statusLiveData = MutableLiveData<OrderHelperStatusVO>()

    /** The note to leave WeChat and QQ, while it shows. */
    var dialog: DialogFragment? = null

    val localAssistLogger: (String) -> Unit = { AppLogger.t("ohelper").d(it) }

    fun initData(gameInfoVO: GameInfoVO, helperInfo: HzHelperInfoVO) {
        gameInfo = gameInfoVO
        this.helperInfo = helperInfo
    }

    fun getGameInfo(): GameInfoVO = gameInfo

    /** The app that opens uri by default, or null when none does. */
    fun findDefaultHandler(context: Context, uri: String): ResolveInfo? =
        context.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)), PackageManager.MATCH_DEFAULT_ONLY)

    /**
     * The owner signs in on this device through WeChat or QQ: while either app is here, the user
     * is asked to leave it first; the detection starts once the note is confirmed, or at once.
     */
    fun checkUserDefaultPreference(activity: Activity) {
        if (findDefaultHandler(activity, "weixin://dl/business") == null && findDefaultHandler(activity, "mqqapi://forward/url") == null) {
            detectionLiveData.postValue(true)
            return
        }
        val fm = (activity as? FragmentActivity)?.supportFragmentManager ?: return detectionLiveData.postValue(true)
        dialog = QLTipDialog().apply {
            message = "号主协助期间请勿打开微信或QQ，以免登录被挤下线。"
            onConfirm {
                it.dismissAllowingStateLoss()
                this@OrderHelperVM.dialog = null
                detectionLiveData.postValue(true)
            }
            onCancel {
                it.dismissAllowingStateLoss()
                this@OrderHelperVM.dialog = null
                detectionLiveData.postValue(true)
            }
        }.also { it.showNow(fm, "ql_helper_preference") }
    }

    /**
     * Asks (after applying, when helperBtn is 1) whether the owner assists this order: an assist
     * in progress (helper_status 1) goes to statusLiveData, anything else straight to goGame.
     */
    fun checkNeedOrderHelp(helperBtn: Int?, gameInfoVO: GameInfoVO, goGame: () -> Unit) = viewModelScope.launch {
        val params = mapOf("order_id" to gameInfoVO.orderId, "auth_help_version" to OrderHelperApi.AUTH_HELP_VERSION)
        if (helperBtn == 1 && !suspendSafeCall { OrderHelperApi.service.applyOrderHelper(params) }.isSuccess) {
            goGame()
            return@launch
        }
        val status = suspendSafeCall { OrderHelperApi.service.getOrderHelperStatus(params + ("type" to 0)) }
        val data = status.data
        if (status.isSuccess && data != null && data.helperStatus == 1) statusLiveData.postValue(data) else goGame()
    }

    fun pushAuthCaptcha(ticket: String, gameInfoVO: GameInfoVO, next: () -> Unit) = viewModelScope.launch {
        suspendSafeCall { OrderHelperApi.service.pushAuthCaptcha(mapOf("order_id" to gameInfoVO.orderId, "ticket" to ticket)) }
        next()
    }

    /** Tells the server the user goes on without the owner; onOk when it agrees, onFail otherwise. */
    fun loginToHelper(activity: Activity, onOk: () -> Unit, onFail: () -> Unit) = viewModelScope.launch {
        val result = suspendSafeCall { OrderHelperApi.service.loginToHelper(mapOf("order_id" to gameInfo.orderId)) }
        if (result.isSuccess) onOk() else onFail()
    }

    /** The assist's status now, or null when it cannot be had. */
    suspend fun helperStatus(): OrderHelperStatusVO? = suspendSafeCall {
        OrderHelperApi.service.getOrderHelperStatus(
            mapOf("order_id" to gameInfo.orderId, "auth_help_version" to OrderHelperApi.AUTH_HELP_VERSION, "type" to 0)
        )
    }.data

    fun loggedLocalAssistResult(hook: (Boolean) -> Unit): (Boolean) -> Unit = { verified ->
        localAssistLogger("本地协助结果: $verified")
        hook(verified)
    }
}
