/*
 * Runs a rented-account game login for a host app. onCreate sets up core state, logging and the
 * API client once, and callAfterAgreePrivacy fills in the device ids. startGame reads the order
 * behind the unlock code and registers its receivers. It may then wait for the VPN proxy and the
 * owner's assist before it picks a branch by qlSupportType. Each branch ends in a
 * CompletableDeferred that acquireLogin, a dialog or an activity result completes, and a granted
 * AutoLoginType goes to acquireResultFromOutside, which starts the game. Outcomes go through the
 * shared mCallback, and every failure is a RESULT_CANCELED from toErrorResult; a new startGame
 * replaces the previous login's callback, refusal and receivers.
 */
package com.quamedex.autologin.thirdsdk

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.projection.MediaProjectionManager
import androidx.activity.result.ActivityResult
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import com.ishumei.l111l11111I1l.l1111l111111Il.l111l1111l1Il
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.quamedex.autologin.cloudgame.huoshan.HuoShanCloudActivity
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.utils.LoginSession
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.arch.QLViewModel
import com.quamedex.autologin.core.strategy.QLSupportType
import com.quamedex.autologin.core.strategy.QuickLoginEvent
import com.quamedex.autologin.core.strategy.QuickLoginProtocol
import com.quamedex.autologin.core.strategy.QuickStrategy
import com.quamedex.autologin.core.utils.ServiceProvider
import com.quamedex.autologin.core.strategy.VpnProxyActivityTracker
import com.quamedex.autologin.core.widget.ActivityResultHoldFragment
import com.quamedex.autologin.func.errorreport.AutoLoginErrorReport
import com.quamedex.autologin.func.help.OrderHelpActivity
import com.quamedex.autologin.func.tool.QlTools
import com.quamedex.autologin.func.vpn.VPNProxyActivity
import com.quamedex.autologin.func.vpn.vo.VPNProxyType
import com.quamedex.autologin.qrscan.ui.AccountRebindDialog
import com.quamedex.autologin.qrscan.ui.AccountRebindVM
import com.quamedex.autologin.qrscan.ui.ApplyMediaProjectionPermission
import com.quamedex.autologin.qrscan.ui.CancelledState
import com.quamedex.autologin.qrscan.ui.FailureStepState
import com.quamedex.autologin.qrscan.ui.MediaProjectionResult
import com.quamedex.autologin.qrscan.ui.QQSwitchOrderDialogFragment
import com.quamedex.autologin.qrscan.ui.QRScanHoldService
import com.quamedex.autologin.qrscan.ui.QRScanViewModel
import com.quamedex.autologin.qrscan.ui.ScanStartState
import com.quamedex.autologin.qrscan.ui.ScanUsageGuideActivity
import com.quamedex.autologin.qrscan.ui.StartScanAction
import com.quamedex.autologin.qrscan.ui.ScanState
import com.quamedex.autologin.qrscan.ui.StepState
import com.quamedex.autologin.qrscan.ui.SuccessStepState
import org.json.JSONObject
import com.quamedex.autologin.func.vpn.alive.VpnAliveService
import com.quamedex.autologin.thirdsdk.util.ErrorCodes
import com.quamedex.autologin.thirdsdk.util.SafeEnvHelper
import com.quamedex.autologin.thirdsdk.util.SmAntiFraudManager
import com.quamedex.autologin.thirdsdk.vo.AutoLoginDataVO
import com.quamedex.autologin.thirdsdk.vo.QuickInfoVO
import com.quamedex.autologin.thirdsdk.vo.QuickLoginInfoVO
import com.quamedex.autologin.thirdsdk.vo.QuickTypeVO
import com.quamedex.safe.env.DFSafeNativeChecker
import com.quamedex.sdk.identity.DFIdentity
import com.quamedex.shadow.api.lib.AutoLoginType
import com.quamedex.shadow.api.lib.GameInfoVO
import com.quamedex.shadow.api.lib.HostAppInfo
import com.quamedex.shadow.api.lib.QRScanType
import com.quamedex.shadow.api.lib.QRScanVO
import com.quamedex.shadow.api.lib.ThirdPkgInfo
import com.quamedex.autologin.weixin.wxassist.WxAssistDialog
import com.quamedex.standin.GameHosts
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.launch

/**
 * The SDK's entry for the host app.
 */
object QuamedexGameClient {
    /**
     * Read and written only inside the synchronized onCreate.
     */
    private var started = false
    /**
     * Runs work that must not end with the calling activity: acquireLogin's requests and the
     * QlTools launches. SupervisorJob keeps one failed child from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Each receiver is kept with the context it was registered on, so registerReceivers can
     * unregister it from that same context.
     */
    private val receivers = mutableListOf<Pair<Context, BroadcastReceiver>>()

    /**
     * The same instance goes to the VpnProxyActivityTracker that onCreate registers.
     */
    private val protocol = QuickLoginProtocol()

    /** Where the outcome of the login that startGame began goes. */
    var mCallback: (ActivityResult) -> Unit = {}

    /**
     * Both properties read through to the core singleton on each access, so values written through
     * them land on the core's state.
     */
    val thirdPkgInfo: ThirdPkgInfo
        get() = QuamedexGameCore.instance.thirdPkgInfo

    val hostAppInfo: HostAppInfo
        get() = QuamedexGameCore.instance.hostAppInfo

    /** Starts the SDK: its state, its log and its API client. Later calls change nothing. */
    @Synchronized
    fun onCreate(app: Application, debug: Boolean, processName: String?) {
        // The flag is set before any init below, so a second call returns at once even if an
        // earlier one threw partway.
        if (started) return
        started = true
        val core = QuamedexGameCore.instance
        core.init(app)
        core.debugMode = debug
        Logger.addLogAdapter(QuamedexLogAdapter(PrettyFormatStrategy.newBuilder().tag("QuamedexSDK").build()))
        // The int versionCode of the host package is stored as a string in appVersionCode.
        val packageInfo = app.packageManager.getPackageInfo(app.packageName, 0)
        core.hostAppInfo.appId = BuildConfig.APPID
        core.hostAppInfo.appVersionCode = packageInfo.versionCode.toString()
        core.hostAppInfo.quickVersion = BuildConfig.VERSION_CODE
        // This must run before QuickLoginApi.service is first read, because that lazy property
        // asks ServiceProvider for the implementation.
        ServiceProvider.instance.init(BuildConfig.API_ENDPOINTS, AdditionalParamsProvider(), ResponseDecryptor())
        // Registered on the Application, the tracker sees every activity of the host process.
        app.registerActivityLifecycleCallbacks(VpnProxyActivityTracker(protocol))
    }

    /** Starts what may only run once the user has agreed to the privacy policy: the device ids and checks. */
    fun callAfterAgreePrivacy(context: Context, processName: String?) {
        SmAntiFraudManager.install(context)
        DFIdentity.Manager.init(context)
        DFSafeNativeChecker.init(context)
        val core = QuamedexGameCore.instance
        // An smid that is already set, such as one stored by fetchSmIdBySmDeviceId, is kept; only
        // a null or empty one is filled from the anti-fraud manager.
        if (core.hostAppInfo.smid.isNullOrEmpty()) core.hostAppInfo.smid = SmAntiFraudManager.safeGetDeviceId()
        core.hostAppInfo.androidOAId = l111l1111l1Il(context).l1111l111111Il()
        core.hostAppInfo.did = DFIdentity.Manager.getXDid1()
    }

    /**
     * Logs the user into the rented account of the unlock code: reads the order from the server,
     * picks the strategy its quick type names, and starts the game; the outcome goes to callback,
     * RESULT_CANCELED with r_error_msg when it failed.
     */
    fun startGame(activity: FragmentActivity, pkgSecret: String, unlockCode: String?, callback: (ActivityResult) -> Unit) {
        // The callback is stored on the object, so acquireResultFromOutside and bringAppToFront
        // report to the caller of the latest startGame.
        mCallback = callback
        thirdPkgInfo.pkgSecret = pkgSecret
        thirdPkgInfo.pkgName = activity.packageName
        thirdPkgInfo.pkgSign = SafeEnvHelper.getPackageSignatureDigest(activity, activity.packageName)
        thirdPkgInfo.unlockCode = unlockCode.orEmpty()
        // Cleared so that a refusal message from an earlier login cannot appear in this login's
        // error.
        refusal = null
        AutoLoginErrorReport.start(thirdPkgInfo.unlockCode)
        // Runs in the activity's lifecycle scope: if the activity is destroyed, the awaits below
        // are cancelled and this coroutine never calls mCallback.
        activity.lifecycleScope.launch {
            val response = QLViewModel.suspendSafeCall {
                QuickLoginApi.service.getQuickLoginInfo(mapOf("uncode" to thirdPkgInfo.unlockCode))
            }
            val gameInfo = response.data?.gameInfo
            // Without gameInfo no strategy can be picked, so the login ends with code 1. A message
            // "x" gives "x[1]", and an empty one gives "订单信息获取失败[1]".
            if (!response.isSuccess || gameInfo == null) {
                mCallback(toErrorResult(ErrorCodes.ERROR_CODE_1, response.message))
                return@launch
            }
            // Missing parts default to empty objects so the branches never see null. The quick
            // type falls back to gameInfo.quickType with no source.
            val quickInfo = response.data.quickInfo ?: QuickInfoVO()
            val quickTypeVO = response.data.quickType ?: QuickTypeVO(gameInfo.quickType)
            val data = response.data.loginData ?: AutoLoginDataVO()
            val quickType = quickTypeVO.quickType
            // The support type, derived from the quick type and its sub-type, selects the branch
            // below.
            gameInfo.qlSupportType = QLSupportType.toQLSupportType(quickType, quickInfo.quickTypeSub)
            AppLogger.i("[$quickType] 上号方式 ${gameInfo.qlSupportType}, order ${gameInfo.orderId}")
            QlTools.init(gameInfo.orderId, quickInfo.showHaologinTool)
            // Replaces the previous login's receivers; both new ones are bound to this activity.
            registerReceivers(
                activity,
                ChangeLoginTypeReceiver(activity, gameInfo, data, quickInfo) to QuickLoginProtocol.ACTION,
                PicUploadReceiver(activity, gameInfo, thirdPkgInfo.unlockCode) to ACTION_PIC_UPLOAD
            )
            // An order with an accelerator logs in only once VPNProxyActivity has connected it.
            val vpn = fetchVpnStateType(gameInfo)
            // Only a successful answer that carries data launches the proxy; a null or failed
            // answer skips it.
            if (vpn?.isSuccess == true && vpn.data != null) {
                val proxy = Intent(activity, VPNProxyActivity::class.java).putExtra(VPNProxyActivity.ARG_GAME_INFO_VO, gameInfo)
                // launch suspends until VPNProxyActivity returns; any result other than RESULT_OK
                // ends the login with code 5.
                if (ActivityResultHoldFragment.launch(activity, proxy).resultCode != Activity.RESULT_OK) {
                    mCallback(toErrorResult(ErrorCodes.ERROR_CODE_5))
                    return@launch
                }
            }
            // An order whose owner assists first logs in once OrderHelpActivity lets it go on.
            response.data.helperInfo?.let { helperInfo ->
                val assisted = CompletableDeferred<Int?>()
                // The listener is set before the intent is started, so it is in place when the
                // result arrives and completes assisted.
                val holder = ActivityResultHoldFragment.attach(activity)
                holder.onResult = OrderHelpResultListener(assisted, activity)
                OrderHelpIntentHandler(holder).invoke(
                    Intent(activity, OrderHelpActivity::class.java).putExtra("gameInfoVO", gameInfo).putExtra("helperInfo", helperInfo)
                )
                // Only RESULT_CANCELED stops the login, with code 6; any other value, null
                // included, lets it go on.
                if (assisted.await() == Activity.RESULT_CANCELED) {
                    mCallback(toErrorResult(ErrorCodes.ERROR_CODE_6))
                    return@launch
                }
            }
            // Each branch yields an AutoLoginType, or null when refused. The scan branch and
            // unknown types report and return on their own.
            val type = when (gameInfo.qlSupportType) {
                QLSupportType.TYPE_1_4_HAIMA ->
                    hmLogin(activity, data, quickInfo, gameInfo, quickTypeVO.source, quickType, quickInfo.quickTypeSub, true)
                QLSupportType.TYPE_1_4_HUOSHAN ->
                    hsLogin(activity, data, quickInfo, gameInfo, quickTypeVO.source, quickType, quickInfo.quickTypeSub, true)
                // The deferred is handed to autoLoginPermission and awaited here, so whoever
                // completes it decides the type.
                QLSupportType.TYPE_1_5_VBOX -> CompletableDeferred<AutoLoginType?>().also {
                    autoLoginPermission(activity, quickInfo, quickType, gameInfo, data, quickTypeVO, it)
                }.await()
                in WX_SUPPORT_TYPES -> {
                    // The owner's face check comes first; the server grants the login once it passed.
                    val faced = CompletableDeferred<Unit>()
                    // The dialog's type is the 1-based position in WX_SUPPORT_TYPES:
                    // TYPE_WX_ACCOUNT gives 1 and TYPE_WX_CLOUD_SKY gives 5.
                    val type = WX_SUPPORT_TYPES.indexOf(gameInfo.qlSupportType) + 1
                    WxAssistDialog.newInstance(type, gameInfo, response.data.helperInfo)
                        .apply { onDone = { it.dismissAllowingStateLoss(); faced.complete(Unit) } }
                        .showNow(activity.supportFragmentManager, "ql_wx_assist")
                    faced.await()
                    CompletableDeferred<AutoLoginType?>().also {
                        // After the face check, the WX login is asked from the server like the
                        // other ways.
                        acquireLogin(AutoLoginType.WAY_WX, data, gameInfo, quickInfo.quickTypeSub.orEmpty(), quickTypeVO.source.orEmpty(), it)
                    }.await()
                }
                in SCAN_SUPPORT_TYPES -> {
                    val step = scanLogin(activity, gameInfo, quickTypeVO.source.orEmpty(), response.data)
                    // Cleared here because this branch never reaches acquireResultFromOutside,
                    // which clears the flag for the other ways.
                    LoginSession.isLoggingIn = false
                    // The renewal tool starts only after a successful scan, on the object's scope
                    // so it is not tied to this activity.
                    if (step is SuccessStepState) scope.launch { QlTools.launch(gameInfo.orderId) }
                    // Success carries the support type as r_login_way. A cancel carries its own
                    // message with code 2, and any other step gets the default text for code 2.
                    mCallback(
                        when (step) {
                            is SuccessStepState -> ActivityResult(Activity.RESULT_OK, Intent().putExtra("r_login_way", gameInfo.qlSupportType))
                            is CancelledState -> toErrorResult(ErrorCodes.ERROR_CODE_2, step.msg)
                            else -> toErrorResult(ErrorCodes.ERROR_CODE_2)
                        }
                    )
                    return@launch
                }
                else -> {
                    // Types that match no branch end here through notifyLoginError.
                    notifyLoginError()
                    return@launch
                }
            }
            // Null means the login was refused or a step stopped. refusal holds the server's
            // message when acquireLogin set it; otherwise the text is "上号未完成[2]".
            if (type == null) {
                mCallback(toErrorResult(ErrorCodes.ERROR_CODE_2, refusal))
                return@launch
            }
            // The order is kept for the in-game assist, which the game opens later.
            QuamedexGameCore.instance.qlCache.setVpnProxyData(VPNProxyType(gameInfo))
            QuamedexGameCore.instance.qlCache.setHpAssist(
                JSONObject().put("orderId", gameInfo.orderId).put("unlockCode", gameInfo.unlockCode)
                    .put("gamePkg", gameInfo.gamePkg).put("assist_type", quickInfo.assistType.orEmpty())
            )
            acquireResultFromOutside(activity, type)
        }
    }

    /**
     * The order is significant: each entry's index plus one is the type that WxAssistDialog
     * receives.
     */
    private val WX_SUPPORT_TYPES = listOf(
        QLSupportType.TYPE_WX_ACCOUNT, QLSupportType.TYPE_WX_IPAD, QLSupportType.TYPE_WX_SIMULATOR,
        QLSupportType.TYPE_WX_HS_CLOUD_WX, QLSupportType.TYPE_WX_CLOUD_SKY
    )

    /**
     * Types that take the scanLogin branch.
     */
    private val SCAN_SUPPORT_TYPES = listOf(QLSupportType.TYPE_1_3_SCAN, QLSupportType.TYPE_2_3_SCAN, QLSupportType.TYPE_1_1_1_SCAN)

    /**
     * 扫码上号: the re-bind window waits until the server's queue holds the order's token, the usage
     * guide shows until the user no longer wants it, then the user grants the screen capture, the
     * game opens and QRScanHoldService reads its login code. When the order's account could not log
     * in with it, the server may offer another account: QQSwitchOrderDialogFragment.
     */
    private suspend fun scanLogin(activity: FragmentActivity, gameInfo: GameInfoVO, source: String, info: QuickLoginInfoVO): StepState {
        // AccountRebindDialog's callback completes this with the queue's final state.
        val queued = CompletableDeferred<ScanState>()
        // one re-bind per login: a VM kept in the activity would hand a later login its last state at once
        val rebindStore = ViewModelStore()
        // The view model gets its own store, so it lives only for this call and
        // rebindStore.clear() ends it.
        val rebind = ViewModelProvider(rebindStore, ViewModelProvider.NewInstanceFactory())[AccountRebindVM::class.java].also {
            it.gameInfo = gameInfo
            it.openScene = QuickStrategy.toTrackingScreen(gameInfo.qlSupportType)
            it.source = source
        }
        AccountRebindDialog(activity, rebind) { queued.complete(it) }.show()
        val queueEnd = queued.await()
        rebindStore.clear()
        // Any final queue state other than ScanStartState ends the scan as FailureStepState.
        if (queueEnd !is ScanStartState) return FailureStepState.INSTANCE
        // The guide shows only when the server sent pictures and the cache says it has not been
        // shown for this game; its result is not used.
        if (!info.guideList.isNullOrEmpty() && !QuamedexGameCore.instance.qlCache.getIsShowUsageGuide(gameInfo.gamePkg)) {
            val guide = Intent(activity, ScanUsageGuideActivity::class.java).putExtra("guideList", info.guideList).putExtra("gamePkg", gameInfo.gamePkg)
            ActivityResultHoldFragment.launch(activity, guide)
        }
        val projection = activity.getSystemService(MediaProjectionManager::class.java)
        val scan = ViewModelProvider(activity)[QRScanViewModel::class.java]
        // onSubscription dispatches once the collector is subscribed, so the first event, taken as
        // the QRScanType, cannot be emitted before first() is listening.
        val type = scan.events.onSubscription {
            scan.dispatch(StartScanAction(QRScanType(QRScanVO(gameInfo.qlSupportType.orEmpty()), gameInfo)))
        }.first() as QRScanType
        // Each ApplyMediaProjectionPermission from the service asks for a new capture grant. A
        // refusal ends as CancelledState, and any other event leaves the loop.
        var event: Any = ApplyMediaProjectionPermission(type)
        while (event is ApplyMediaProjectionPermission) {
            val grant = ActivityResultHoldFragment.launch(activity, projection.createScreenCaptureIntent())
            if (grant.resultCode != Activity.RESULT_OK) return CancelledState()
            QRScanHoldService.start(activity, event.qrScanType, MediaProjectionResult(grant.resultCode, grant.data), info.fbProcessSteps)
            // The game starts only if it has a launch intent; the capture service has already been
            // started either way.
            activity.packageManager.getLaunchIntentForPackage(gameInfo.gamePkg)?.let(activity::startActivity)
            // Null values are skipped, and the next real event decides whether the loop runs
            // again.
            event = QRScanHoldService.events.filterNotNull().first()
        }
        // When the service holds a switch offer, the scan returns only after its dialog is
        // dismissed.
        QRScanHoldService.switchOffer?.let { offer ->
            val dismissed = CompletableDeferred<Unit>()
            QQSwitchOrderDialogFragment.newInstance(gameInfo, offer) { dismissed.complete(Unit) }.show(activity.supportFragmentManager, "qq_switch_order")
            dismissed.await()
        }
        // The event that ended the loop is the scan's outcome.
        return event as StepState
    }

    /** A screenshot of the game to keep as the order's evidence: extras "path" and "is_audit". */
    const val ACTION_PIC_UPLOAD = "com.quamedex.autologin.PIC_UPLOAD"

    /** The receivers of the login that is starting; the previous login's go. */
    private fun registerReceivers(activity: FragmentActivity, vararg receiverActions: Pair<BroadcastReceiver, String>) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so each call is wrapped and the rest are still unregistered.
        receivers.forEach { (context, old) -> runCatching { context.unregisterReceiver(old) } }
        receivers.clear()
        receiverActions.forEach { (receiver, action) ->
            ContextCompat.registerReceiver(activity, receiver, IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED)
            receivers += activity to receiver
        }
    }

    /**
     * messageOf already appends the code. Code 2 with "x" gives "x[2]", and with null or "" it
     * gives "上号未完成[2]".
     */
    fun toErrorResult(code: Int, message: String? = null): ActivityResult = ActivityResult(
        Activity.RESULT_CANCELED,
        Intent().putExtra("r_error_msg", if (message.isNullOrEmpty()) ErrorCodes.messageOf(code) else "$message[$code]")
    )

    /** 海马云上号; null when a permission was refused or the login was not granted. */
    suspend fun hmLogin(
        activity: FragmentActivity, data: AutoLoginDataVO, quickInfo: QuickInfoVO, gameInfo: GameInfoVO,
        source: String?, quickType: String?, quickTypeSub: String?, checkPermission: Boolean
    ): AutoLoginType? = CompletableDeferred<AutoLoginType?>().also {
        // The deferred is handed to handleHm and awaited; its completer decides the result.
        handleHm(checkPermission, activity, it, quickTypeSub, quickInfo, quickType.orEmpty(), data, gameInfo, source.orEmpty())
    }.await()

    /** 火山云上号; null when a permission was refused, the sub-type is unknown or the login was not granted. */
    suspend fun hsLogin(
        activity: FragmentActivity, data: AutoLoginDataVO, quickInfo: QuickInfoVO, gameInfo: GameInfoVO,
        source: String?, quickType: String?, quickTypeSub: String?, checkPermission: Boolean
    ): AutoLoginType? = CompletableDeferred<AutoLoginType?>().also {
        handleHs(checkPermission, activity, it, quickTypeSub, quickInfo, quickType.orEmpty(), data, gameInfo, source.orEmpty())
    }.await()

    /**
     * These four entry points differ only in the way they pass to acquireLogin. The token and vbox
     * ones take the sub-type from quickInfo, while the haima and huoshan ones take it as an
     * argument.
     */
    fun autoLoginAcquireTokenBy1_3(
        activity: FragmentActivity, data: AutoLoginDataVO, quickInfo: QuickInfoVO, gameInfo: GameInfoVO,
        source: String, quickTypeName: String, onEvent: CompletableDeferred<AutoLoginType?>
    ) = acquireLogin(AutoLoginType.WAY_TOKEN, data, gameInfo, quickInfo.quickTypeSub.orEmpty(), source, onEvent)

    fun autoLoginByHMCloud(
        data: AutoLoginDataVO, quickInfo: QuickInfoVO, gameInfo: GameInfoVO, source: String,
        quickTypeName: String, quickTypeSub: String, onEvent: CompletableDeferred<AutoLoginType?>
    ) = acquireLogin(AutoLoginType.WAY_HAIMA, data, gameInfo, quickTypeSub, source, onEvent)

    fun autoLoginByHSCloud(
        data: AutoLoginDataVO, quickInfo: QuickInfoVO, gameInfo: GameInfoVO, source: String,
        quickTypeName: String, quickTypeSub: String, onEvent: CompletableDeferred<AutoLoginType?>
    ) = acquireLogin(AutoLoginType.WAY_HUOSHAN, data, gameInfo, quickTypeSub, source, onEvent)

    fun autoLoginByVABox(
        data: AutoLoginDataVO, quickInfo: QuickInfoVO, gameInfo: GameInfoVO, source: String,
        onEvent: CompletableDeferred<AutoLoginType?>
    ) = acquireLogin(AutoLoginType.WAY_VBOX, data, gameInfo, quickInfo.quickTypeSub.orEmpty(), source, onEvent)

    /** The server's reason for refusing the login that is starting, if it refused. */
    private var refusal: String? = null

    /** Asks the server for the order's login session by way; onEvent gets it, or null when refused. */
    private fun acquireLogin(
        way: String, data: AutoLoginDataVO, gameInfo: GameInfoVO, quickTypeSub: String, source: String,
        onEvent: CompletableDeferred<AutoLoginType?>
    ) {
        // The request runs on the object's scope, so it still completes onEvent after the activity
        // goes; the awaiting side decides what happens next.
        scope.launch {
            val response = QLViewModel.suspendSafeCall {
                QuickLoginApi.service.acquireLogin(
                    mapOf("order_id" to gameInfo.orderId, "way" to way, "quick_type_sub" to quickTypeSub,
                        "source" to source, "account" to data.account)
                )
            }
            val session = response.data?.session
            // A grant needs both success and a non-empty session; a successful answer with an
            // empty session counts as a refusal.
            if (response.isSuccess && !session.isNullOrEmpty()) {
                onEvent.complete(AutoLoginType(way, gameInfo.orderId, gameInfo.gamePkg, quickTypeSub, session, response.data?.huoShan))
            } else {
                AppLogger.e("[$way] 上号失败 [${response.status}] ${response.message}")
                // Kept so that startGame's error result can show the server's reason.
                refusal = response.message
                onEvent.complete(null)
            }
        }
    }

    /**
     * Hands the granted login to the host that runs the game and reports the outcome; a started
     * game gets the order's renewal tool. A huoshan login plays in HuoShanCloudActivity, whose
     * result is the outcome.
     */
    fun acquireResultFromOutside(activity: FragmentActivity, type: AutoLoginType) {
        // Cleared before any game start, on every path through here.
        LoginSession.isLoggingIn = false
        // For huoshan, the renewal tool starts before the cloud activity, and that activity's
        // result is passed to mCallback as the outcome.
        if (type.way == AutoLoginType.WAY_HUOSHAN) {
            scope.launch { QlTools.launch(type.orderId) }
            activity.lifecycleScope.launch {
                // Reads the proxy data that startGame cached just before calling this.
                val gameInfo = QuamedexGameCore.instance.qlCache.getVpnProxyData()!!.gameInfoVO
                mCallback(ActivityResultHoldFragment.launch(activity, HuoShanCloudActivity.intent(activity, gameInfo, type)))
            }
            return
        }
        // started is whatever the host's start call returns. For other ways it is true only when
        // the game has a launch intent.
        val started = when (type.way) {
            AutoLoginType.WAY_HAIMA -> GameHosts.startCloudGame(activity, type.way, type.session)
            AutoLoginType.WAY_VBOX -> GameHosts.startInSandbox(activity, type.gamePkg, type.session)
            else -> activity.packageManager.getLaunchIntentForPackage(type.gamePkg)?.let {
                // The session reaches the game as the extra "ql_login_session".
                activity.startActivity(it.putExtra("ql_login_session", type.session))
            } != null
        }
        // The renewal tool runs only for a game that started; a failed start reports code 4.
        if (started) scope.launch { QlTools.launch(type.orderId) }
        mCallback(
            if (started) ActivityResult(Activity.RESULT_OK, Intent().putExtra("r_login_way", type.way))
            else toErrorResult(ErrorCodes.ERROR_CODE_4)
        )
    }

    /** Stops the VPN accelerator of the previous login, if it runs. */
    fun cancelVpnProxyService() {
        val context = QuamedexGameCore.instance.context
        // Stopping a service that is not running does nothing, so this is harmless when no
        // accelerator was started.
        context.stopService(Intent(context, VpnAliveService::class.java))
    }

    /** An account switch failed: the host comes back to the front and learns why. */
    fun bringAppToFront(
        event: QuickLoginEvent.SwitchAccountFailToFront, activity: FragmentActivity, data: AutoLoginDataVO,
        quickInfo: QuickInfoVO, gameInfo: GameInfoVO
    ) {
        // REORDER_TO_FRONT brings an existing instance of the host activity forward rather than
        // stacking a new one.
        activity.startActivity(Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
        // Reported with code 2 and the order id, for example "换号失败，订单 123[2]".
        mCallback(toErrorResult(ErrorCodes.ERROR_CODE_2, "换号失败，订单 ${gameInfo.orderId}"))
    }
}
