/*
 * Runs a waiting and detection screen shown before a game login for an order. onCreate needs two
 * parcelable extras: it passes them to OrderHelperVM.initData and plays an entry animation, or
 * finishes at once when either is missing. initEvent sets up clicks and two observers.
 * detectionStart may show a CaptchaDialog before checkNeedOrderHelp runs, and statusLiveData picks
 * a countdown with polling or an immediate detection login, then either starts AssistSDK on the
 * device or opens a WSHelperTask socket. The timer and socket live in fields so onDestroy can
 * cancel and stop them, and onResume may dismiss the view model's dialog and re-post
 * detectionLiveData.
 */
package com.quamedex.autologin.func.help

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.quamedex.autologin.assist.AssistConfig
import com.quamedex.autologin.assist.AssistSDK
import com.quamedex.autologin.assist.ServerType
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.ext.num2Int
import com.quamedex.autologin.common.tracking.trackEvent
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.arch.QLVBActivity
import com.quamedex.autologin.core.databinding.OrderHelpBinding
import com.quamedex.autologin.core.utils.ws.WSHelperTask
import com.quamedex.autologin.core.utils.ws.vo.WSHelperSendVO
import com.quamedex.autologin.func.help.vo.HzHelperInfoVO
import com.quamedex.shadow.api.lib.GameInfoVO
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class OrderHelpActivity
    : QLVBActivity<OrderHelpBinding>(OrderHelpBinding::inflate) {
    
    // Lazy holder; the view model is resolved on the first call to getOrderHelperVM, not at
    // construction.
    private val viewModelLazy = viewModels<OrderHelperVM>()
    // Only set when the status reports a positive remaining wait; onDestroy cancels it.
    private var countDownTimer: HelperCountDownTimer? = null
    // Holds the polling coroutine; because it runs in lifecycleScope it is cancelled when the
    // activity is destroyed.
    private var launchJob: Job? = null
    private val checkFlag = AtomicBoolean(false)
    
    /** 协助 WebSocket 客户端 */
    private var wsClient: WSHelperTask? = null
    
    private var helperStatus: Int? = null
    
    // Set to true when the status has no remaining wait and detection starts at once.
    private val waitingFlag = AtomicBoolean(false)
    
    override val pageName: String = ""
    
    private fun getOrderHelperVM(): OrderHelperVM = viewModelLazy.value
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras are required; if either is null the code skips to the logging and finish
        // path below.
        val gameInfoVO = intent.getParcelableExtra<GameInfoVO>("gameInfoVO")
        val helperInfo = intent.getParcelableExtra<HzHelperInfoVO>("helperInfo")
        if (gameInfoVO != null && helperInfo != null) {
            getOrderHelperVM().initData(gameInfoVO, helperInfo)
            // 保持屏幕常亮
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // 内容区域入场动画
            ObjectAnimator.ofPropertyValuesHolder(
                binding.layoutContent,
                PropertyValuesHolder.ofFloat("translationY", 200f, 0f),
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
            ).apply {
                duration = 300L
                addListener(EnterAnimatorListener(this@OrderHelpActivity))
                start()
            }
            // Runs after initData so the view model already holds the game and helper data.
            getOrderHelperVM().checkUserDefaultPreference(this)
            return
        }
        AppLogger.t("ohelper").d("$gameInfoVO, $helperInfo, 数据异常，退出号主协助流程")
        // 埋点
        trackEvent("", "", properties = gameInfoVO?.toEventProperties())
        // Missing data still reports RESULT_OK, the same code used below when the pre-wait time is
        // not positive.
        setResult(Activity.RESULT_OK)
        finish()
    }
    
    @SuppressLint("SetTextI18n")
    override fun initEvent() {
        
        // The back icon is hidden and onBackPressed is empty, so the user cannot leave this screen
        // by going back.
        binding.ivBack.isInvisible = true
        // 点击返回
        binding.ivBack.setOnClickListener {
            onBackPressed()
        }
        // 不等待，直接开始吧
        binding.btnContinue.setOnClickListener {
            // Acts only while the detection layout is visible, which statusLiveData sets when
            // there is no remaining wait time.
            if (binding.layoutDetecting.isVisible) {
                AppLogger.t("ohelper").d("用户点击不等了，继续上号")
                // 埋点
                trackEvent("", "", properties = getOrderHelperVM().getGameInfo().toEventProperties())
                
                getOrderHelperVM()
                    .loginToHelper(
                        this,
                        continueWithoutWaiting(),
                        stopWithoutWaiting()
                    )
            }
        }
        // 协助提示
        binding.layoutTip.setOnClickListener {
            if (binding.layoutDetecting.isVisible) {
                // 埋点
                trackEvent("", "", properties = getOrderHelperVM().getGameInfo().toEventProperties())
                
                binding.layoutTip.isGone = true
            }
        }
        // Fires when the view model signals that detection may go on; a captcha is shown first
        // only if the helper info has a captcha URL.
        getOrderHelperVM().detectionStart.observe(this) {
            AppLogger.t("ohelper").i("继续执行号主协助检测")
            // 如果配置了人机验证，则执行人机验证
            val captchaUrl = getOrderHelperVM().helperInfo.auth_captcha_url
            // Null and empty URLs both skip the captcha and go straight to checkNeedOrderHelp.
            if (captchaUrl.isNullOrEmpty()) {
                // 埋点
                trackEvent("", "", properties = getOrderHelperVM().getGameInfo().toEventProperties())
                getOrderHelperVM()
                    .apply {
                        checkNeedOrderHelp(
                            helperInfo.helperBtn,
                            getGameInfo(),
                            continueToGame()
                        )
                    }
                
            } else {
                // 埋点
                trackEvent("", "", properties = getOrderHelperVM().getGameInfo().toEventProperties())
                // The dialog gets its page from the "url" argument; showNow adds it at once, after
                // onTicket has been assigned.
                CaptchaDialog()
                    .apply {
                        arguments = Bundle()
                            .also { it.putString("url", getOrderHelperVM().helperInfo.auth_captcha_url) }
                    }
                    .also {
                        it.onTicket = { ticket ->
                            if (ticket.isNotEmpty()) {
                                AppLogger.t("ohelper").i(ticket)
                                
                                // 埋点
                                trackEvent("", "", properties = getOrderHelperVM().getGameInfo().toEventProperties())
                                
                                getOrderHelperVM()
                                    .apply {
                                        // checkNeedOrderHelp runs only inside the callback given
                                        // to pushAuthCaptcha, so the check waits until the ticket
                                        // has been pushed.
                                        pushAuthCaptcha(ticket, getGameInfo()) {
                                            checkNeedOrderHelp(
                                                helperInfo.helperBtn,
                                                getGameInfo(),
                                                continueToGameAfterCaptcha()
                                            )
                                        }
                                    }
                                
                            } else {
                                // An empty ticket ends the flow with RESULT_CANCELED, unlike the
                                // RESULT_OK exits elsewhere.
                                AppLogger.t("ohelper").d("")
                                setResult(Activity.RESULT_CANCELED)
                                finish()
                            }
                        }
                    }
                    .run {
                        showNow(supportFragmentManager, "h_captcha")
                    }
            }
            
        }
        // Each status result sets the tips text, with 120 s as the fallback preparation time, and
        // then picks the wait path and the assist path.
        getOrderHelperVM().statusLiveData.observe(this) { result ->
            binding.tvTips.text =
                "1. 账号准备过程需要约${result.helperConfigNoShow.num2Int(120)}s，请不要切换页面，避免登录失败 \n 2. 登录过程中如判断无账号信息，则订单会自动投诉撤单，无需担心"
            // Seconds still to wait, with 0 passed as the fallback; for example 45 starts a 45000
            // ms countdown.
            val helperNoShowTime =
                result.helperNoShowTime.num2Int(0) // 协助等待剩余的时间（秒）
            if (helperNoShowTime > 0) {
                // isInvisible keeps the layout's space while hiding it, so the page does not shift
                // when detection is shown later.
                binding.layoutDetecting.isInvisible = true
                // 准备开启倒计时
                countDownTimer = HelperCountDownTimer(this, helperNoShowTime * 1000L)
                    .apply { start() }
                // 开启异步任务
                launchJob = lifecycleScope.launch {
                    // Polling runs next to the countdown and stops with lifecycleScope.
                    pollOrderHelperStatus(this@OrderHelpActivity)
                }
            } else {
                binding.layoutDetecting.isVisible = true
                binding.tvDetectTitle.text = "游戏异常状态检测中，请耐心等待~"
                binding.tvDetectHint.text = "请不要退出当前页面"
                waitingFlag.set(true)
                // 执行检测任务
                getOrderHelperVM().loginToHelper(
                    this,
                    keepDetecting(),
                    stopDetecting()
                )
            }
            
            // A local result starts AssistSDK on the device; any other result waits for server
            // messages over a socket.
            if (result.isLocal()) {
                // 本地协助
                getOrderHelperVM().apply {
                    val hook = localAssistResult()
                    val url = result.authCaptchaUrl
                    val credential = result.credential
                    val requestNo = result.requestNo
                    // 埋点
                    trackEvent(
                        "", "",
                        properties = getGameInfo().toEventProperties(),
                        extra = mapOf(
                            "url" to (url ?: ""),
                            "credential" to (if (credential == null) "" else "***"),
                            "requestNo" to (requestNo ?: "")
                        )
                    )
                    AppLogger.t("ohelper").d("$url credential: ${if (credential == null) "null" else "***"} requestNo: $requestNo")
                    // All three values must be non-null; otherwise no assist session starts and
                    // nothing else happens on this branch.
                    if (url != null && credential != null && requestNo != null) {
                        // The debug flags and server type are set on the shared AssistSDK object
                        // before the config is built and started.
                        AssistSDK.apply {
                            netHook = QuamedexGameCore.instance.debugMode
                            apiDebug = QuamedexGameCore.instance.isApiDebugEnv
                            
                            serverType(ServerType.QQ)
                            // Missing or unparseable strings fall back to a timeout of 0 and a
                            // countdown of 300; for example clientLockTime "abc" gives 300.
                            val assistConfig = AssistConfig.Builder(credential, requestNo)
                                .withActivity(this@OrderHelpActivity)
                                .verifyUrl(url)
                                .deviceId(QuamedexGameCore.instance.hostAppInfo.did)
                                .timeout(result.clientTimeout?.toIntOrNull() ?: 0)
                                .countDown(result.clientLockTime?.toIntOrNull() ?: 300)
                                .progressText(result.clientLockMsg)
                                .build()
                            logger = localAssistLogger
                            // The view model's result hook is wrapped so each assist result is
                            // logged before it is handled.
                            start(assistConfig, loggedLocalAssistResult(hook))
                        }
                    }
                }
            } else {
                val preWaitMs = result.helperPreWaitMS.num2Int(0)
                // A positive pre-wait in milliseconds opens the socket; zero or a missing value
                // ends the screen below.
                if (preWaitMs > 0) {
                    // 注册 ws 通知
                    wsClient =
                        WSHelperTask().apply {
                            tag = "ws-ohelper"
                            action = "order_helper"
                            timeout = 2000L
                            // The outgoing message names the unlock code, order id and user id,
                            // all taken from the current game info.
                            sendVO = WSHelperSendVO().apply {
                                action = "order_helper"
                                uncode = getOrderHelperVM().getGameInfo().unlockCode
                                order_id = getOrderHelperVM().getGameInfo().orderId
                                userid = getOrderHelperVM().getGameInfo().jkxUserId
                            }
                            callback = orderHelperMessages()
                        }
                            .start()
                } else {
                    // A pre-wait that is not positive finishes with RESULT_OK, so the caller goes
                    // on with the login.
                    AppLogger.t("ohelper").d("$preWaitMs 协助等待时间异常，继续上号")
                    // 埋点
                    trackEvent("", "", properties = getOrderHelperVM().getGameInfo().toEventProperties())
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
            
        }
        
    }
    
    override fun onDestroy() {
        // The timer is cancelled and the socket stopped before super.onDestroy; the polling job is
        // cancelled by lifecycleScope instead.
        countDownTimer?.cancel()
        
        wsClient?.stop()
        
        super.onDestroy()
    }
    
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        AppLogger.t("ohelper").d("号主协助页面 onNewIntent $intent")
    }
    
    // Left empty with no super call, so the system back action does nothing on this screen.
    override fun onBackPressed() {
    }
    
    override fun onResume() {
        super.onResume()
        getOrderHelperVM().apply {
            // The dialog is dismissed only once neither of the two URL schemes has a default
            // handler on the device.
            if (dialog != null
                && findDefaultHandler(this@OrderHelpActivity, "weixin://dl/business") == null
                && findDefaultHandler(this@OrderHelpActivity, "mqqapi://forward/url") == null
            ) {
                // dismissAllowingStateLoss avoids an exception if state has already been saved
                // when onResume runs.
                dialog?.dismissAllowingStateLoss()
                dialog = null
                // postValue queues the update for the main thread, where observers of
                // detectionLiveData pick up the detection again.
                detectionLiveData.postValue(true)
            }
        }
    }
    
    override fun showTitleBar(): Boolean = false
    
    companion object {
        
        /**
         * Same value as Activity.RESULT_CANCELED, which is 0.
         */
        const val NO_RESULT_CODE = 0
    }
}
