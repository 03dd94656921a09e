/*
 * Runs an Android service that drives a Shadowsocks-based VPN for a game. It fetches VPN order
 * data and ACL rules from the server, writes them into the active Shadowsocks profile, starts the
 * Shadowsocks core and waits up to five seconds for a start result. onStartCommand chooses between
 * connect, authorized and close paths; connect and authorized both reset state in
 * prepareVpnInitial and then call updateVpnRulesAndConnect. Later outcome handling runs through
 * reportVpnLogSuccessOrNot, checkIpInBCPools, doCheckVpnValid and retryGetVpnRealIp, which
 * reconnects until a retry limit is reached. Progress and errors are published as VpnEvent lists
 * on a companion shared flow, and the companion also caches the ACL rules string so later connects
 * reuse it.
 */
package com.quamedex.autologin.func.vpn.alive

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.ext.Logger2
import com.quamedex.autologin.common.ext.ShellRunner
import com.quamedex.autologin.common.ext.appName
import com.quamedex.autologin.common.ext.toSafeInt
import com.quamedex.autologin.common.ext.logWarn
import com.quamedex.autologin.common.ext.describeIntent
import com.quamedex.autologin.common.tracking.EventTracker
import com.quamedex.autologin.common.utils.encode_MD5
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.arch.QLApiResponse
import com.quamedex.autologin.core.arch.QLViewModel
import com.quamedex.autologin.core.arch.emit
import com.quamedex.autologin.func.vpn.VPNProxyActivity
import com.quamedex.autologin.func.vpn.VpnApi
import com.quamedex.autologin.func.vpn.vo.VpnDataVO
import com.quamedex.shadow.api.lib.GameInfoVO
import com.github.shadowsocks.Core
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.preference.DataStore
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import thirdsdk.ThirdSdkCodec
import java.net.InetSocketAddress
import java.net.Socket
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration.Companion.seconds
import kotlin.coroutines.resume

/**
 * Holds per-connection state shared by coroutines on different threads, so the flags are atomics
 * or volatile and the start continuation is guarded by the service's own monitor.
 */
internal class VpnAliveService : Service() {
    /**
     * Order data for the current connection. It is taken from intent extras when present; when
     * still null, prepareVpnInitial requests it from openVpnOrder. close_self clears it, so the
     * next connect fetches a fresh order.
     */
    internal var vpnData: VpnDataVO? = null
    /**
     * Source of the unlock code, order id, quick type, support type and game package used in every
     * request body and in the proxy whitelist.
     */
    internal var gameInfo: GameInfoVO? = null
    
    /**
     * Reset to 0 by prepareVpnInitial and incremented by retryGetVpnRealIp; once it reaches 5, a
     * retry that is not flagged as a failure ends the attempts.
     */
    @Volatile
    internal var retryCount = 0
    
    /**
     * Set by awaitVpnStart and consumed by resumeVpnStartContinuation, which nulls it so that a
     * second result for the same start does nothing.
     */
    private var vpnStartContinuation: CancellableContinuation<Boolean>? = null
    private var vpnStopContinuation: CancellableContinuation<Boolean>? = null
    
    /**
     * Only setVpnState writes this; the value is read mainly as the "vpn_state" extra in tracking
     * events.
     */
    @Volatile
    internal var vpnState: BaseService.State? = null
        private set

    /**
     * Registered at most once, in continueWithoutConnectVpn, and released by
     * unregisterReconnectReceiver.
     */
    private var reconnectReceiver: ReconnectReceiver? = null
    
    /**
     * Coroutine of the authorized path; it is cancelled before a new one is launched, so only the
     * latest authorized request keeps running.
     */
    private var realIpJob: Job? = null
    
    /**
     * Reset one second after each start attempt; every costMs value reported later is measured
     * from here.
     */
    private var connectStartTime: Long = System.currentTimeMillis()
    
    /**
     * Address fetched through queryRealIp before the connection is started; close_self clears it.
     */
    @Volatile private var realIp: String = ""
    /**
     * Reported as the exit address in the pool check, the validity report, the ext log and the
     * reconnect-complete broadcast.
     */
    @Volatile internal var bcIp: String = ""
    /**
     * Written in the background by takeMinDelayRemoteDns and copied into the profile's remoteDns
     * field.
     */
    @Volatile private var remoteDns: String = ""  // 最小延迟的 DNS
    
    /**
     * getAndSet(false) in updateVpnRulesAndConnect makes DNS selection and its 2 s wait happen
     * only on the first connect of this service instance, not on reconnects.
     */
    private val firstRun = AtomicBoolean(true)
    private val ipProxyChecked = AtomicBoolean(false)
    
    /**
     * Selects in doCheckVpnValid whether a result ends a reconnect (broadcast) or a first connect
     * (continueWithoutConnectVpn).
     */
    internal val reconnectRequested = AtomicBoolean(false)
    /**
     * Cleared in prepareVpnInitial and again right before the stop; while set,
     * updateVpnRulesAndConnect stops the core before starting it.
     */
    private val vpnNeedStop = AtomicBoolean(false)
    /**
     * Becomes true only in continueWithoutConnectVpn; checkIpProxyValid answers false while it is
     * unset.
     */
    private val vpnConnected = AtomicBoolean(false)
    
    private val binder = AliveBinder(this)
    
    /**
     * Created on first use, which is the first initShadowsocks call, and reused by every later
     * connect and disconnect.
     */
    private val vpnConnection: ShadowsocksConnection by lazy {
        ShadowsocksConnection()
    }
    
    // VPN 事件接收器
    private val vpnEventReceiver = VpnEventReceiver(this)

    /**
     * Every bind receives the same binder instance, created with this service.
     */
    override fun onBind(intent: Intent?): IBinder {
        AppLogger.t(TAG).d("")
        return binder
    }

    /**
     * Only the reconnect receiver is released here; the Shadowsocks connection is disconnected on
     * close_self.
     */
    override fun onDestroy() {
        unregisterReconnectReceiver()
        super.onDestroy()
    }

    /**
     * A null intent returns at once without changing state. START_REDELIVER_INTENT asks the system
     * to restart the service and redeliver the last intent if the process is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null) return START_REDELIVER_INTENT 
        AppLogger.t(TAG).d("Vpn服务 onStartCommand~~~ ${intent.describeIntent()}")
        // The extra selects the path; an unknown or missing name falls through the when and
        // changes nothing.
        val eventName = intent.getStringExtra("event_name")
        when(eventName){
            EVENT_CONNECT_VPN->{
                // Extras overwrite the stored data only when present, so a connect without them
                // reuses the game info and order data from an earlier intent.
                if (intent.hasExtra(ARG_GAME_INFO_VO)) {
                    gameInfo = intent.getParcelableExtra(ARG_GAME_INFO_VO)
                }
                if (intent.hasExtra(ARG_VPN_INFO_DATA)) {
                    vpnData = intent.getParcelableExtra(ARG_VPN_INFO_DATA)
                }
                // Work runs on GlobalScope, not tied to the service lifecycle, so onStartCommand
                // returns immediately while the connect continues.
                GlobalScope.launch {
                    startConnectVpn()
                }
            }
            EVENT_AUTHORIZED_VPN -> {
                if (intent.hasExtra(ARG_GAME_INFO_VO)) {
                    gameInfo = intent.getParcelableExtra(ARG_GAME_INFO_VO)
                }
                if (intent.hasExtra(ARG_VPN_INFO_DATA)) {
                    vpnData = intent.getParcelableExtra(ARG_VPN_INFO_DATA)
                }
                
                // The state is reset to Idle before connecting, so tracking extras from this
                // attempt do not show a previous state.
                setVpnState(BaseService.State.Idle)
                
                realIpJob?.cancel()
                // Runs on the Default dispatcher and is stored so that a later authorized request
                // can cancel it.
                realIpJob = GlobalScope.launch(Dispatchers.Default) {
                    tryGetVpnRealIpPool()
                }
            }
            EVENT_CLOSE_SELF -> {
                AppLogger.t(TAG).v("close_self 应用侧终止Vpn服务")
                // Data and address are cleared first so a connect that follows starts with a fresh
                // order request.
                vpnData = null
                realIp = ""
                // stopService can fail when Core was never initialized; the error is ignored so
                // that the receiver and the connection are still released.
                try { Core.stopService() } catch (_: Throwable) {}
                unregisterReconnectReceiver()
                disconnectShadowsocks()
            }
        }
        return START_REDELIVER_INTENT
    }

    /**
     * 准备连接所需数据后开始连接VPN。
     */
    private suspend fun startConnectVpn() {
        // A false result means the order request failed and VpnErrorEvent has already been
        // emitted, so nothing is connected.
        if (prepareVpnInitial()) {
            updateVpnRulesAndConnect(false)
        }
    }

    /**
     * 授权模式下准备数据并连接VPN。
     */
    private suspend fun tryGetVpnRealIpPool() {
        // Same steps as startConnectVpn; it differs only in running inside realIpJob, so a newer
        // authorized request can cancel it.
        if (prepareVpnInitial()) {
            updateVpnRulesAndConnect(false)
        }
    }

    /** Unregisters the reconnect receiver (at close_self and at destroy); one whose registration failed throws here, and that is ignored. */
    private fun unregisterReconnectReceiver() {
        try {
            reconnectReceiver?.let {
                unregisterReceiver(it)
                reconnectReceiver = null
            }
        } catch (_: Exception) {}
    }

    private fun disconnectShadowsocks() {
        // Exceptions are ignored so that the close and reconnect paths go on even if the
        // connection was never bound.
        try {
            vpnConnection.disconnect(this.applicationContext)
        } catch (_: Exception) {
        }
    }
    
    internal fun resumeVpnStartContinuation(result: Boolean) {
        // The lock matches the one in awaitVpnStart. The catch covers resuming a continuation that
        // was already resumed, and finally clears the reference in every case.
        synchronized(this) {
            try {
                vpnStartContinuation?.resume(result)
            } catch (_: Throwable) {
            } finally {
                vpnStartContinuation = null
            }
        }
    }
    
    private fun resumeVpnStopContinuation() {
        // Same pattern as the start continuation: resume with true under the lock, ignore
        // failures, always clear.
        synchronized(this) {
            try {
                vpnStopContinuation?.resume(true)
            } catch (_: Throwable) {
            } finally {
                vpnStopContinuation = null
            }
        }
    }

    /**
     * 挂起直到 VPN 启动结果通过 [resumeVpnStartContinuation] 返回。
     */
    private suspend fun awaitVpnStart(): Boolean = suspendCancellableCoroutine { continuation ->
        synchronized(this) {
            // Stored under the same lock used for resuming. If withTimeout cancels the wait, the
            // reference stays until the next resume clears it, and resuming a cancelled
            // continuation has no effect.
            vpnStartContinuation = continuation
        }
    }

    private fun trackVpnStart(startTime: Long) {
        // Logs the time since connectingStartTime, then starts the Shadowsocks service whose
        // result later arrives through resumeVpnStartContinuation.
        AppLogger.t(TAG).d("${System.currentTimeMillis() - startTime}")
        Core.startService()
    }

    /**
     * 在后台根据服务端下发的 DNS 列表选择远程 DNS。
     */
    private fun takeMinDelayRemoteDns(dnsList: String) {
        GlobalScope.launch(Dispatchers.Default) {
            remoteDns = dnsList.split(",").map { it.trim() }.firstOrNull { it.isNotEmpty() }.orEmpty()
        }
    }

    /**
     * 检查当前代理出口IP是否合规，未连接时返回 false。
     */
    private suspend fun checkIpProxyValid(): Boolean {
        // No IP query is made until the connection is marked connected.
        if (!vpnConnected.get()) return false
        // One retry is made because tryGetRealIpAddress returns "" on timeout or error; two empty
        // results count as invalid.
        var ipAddress = tryGetRealIpAddress()
        if (ipAddress.isEmpty()) {
            ipAddress = tryGetRealIpAddress()
        }
        if (ipAddress.isEmpty()) return false
        return checkIpInBCPools(ipAddress)
    }

    /**
     * 连接成功后探测代理服务器的连通性并上报。
     */
    private suspend fun pingIpAddressAfterVpnSuccess() {
        // Without order data there is no host to probe.
        val vpnDataLocal = vpnData ?: return
        try {
            // The host goes into a shell command, so it must pass isPlainHostName: ASCII letters,
            // digits, '.', '-' and ':', and no leading '-' that ping would read as an option. A
            // failure is reported through the outer catch.
            require(isPlainHostName(vpnDataLocal.finalHost)) { "invalid host: " + vpnDataLocal.finalHost }
            // "-c 1" sends a single echo request so the command finishes quickly.
            val pingResult = ShellRunner.exec("ping -c 1 " + vpnDataLocal.finalHost)
            val extras = LinkedHashMap<String, Any>()
            // stdout is used when present, otherwise stderr, so an unreachable host still reports
            // its error text.
            extras["ping"] = if (pingResult.output.isEmpty()) pingResult.error else pingResult.output
            var connectError = ""
            try {
                Socket().use { socket ->
                    socket.connect(InetSocketAddress(vpnDataLocal.finalHost, vpnDataLocal.port.toSafeInt(0)), 3000)
                    extras["connect"] = socket.isConnected
                }
            } catch (e: Exception) {
                connectError = e.message.orEmpty()
                extras["connect"] = false
            }
            // Reported with type 0; the ping and connect results go in as extra body fields.
            reportVpnExtLog(connectError, bcIp, 0, extras)
        } catch (e: Exception) {
            AppLogger.t(TAG).e(e, "ping " + vpnDataLocal.finalHost + " error!")
            val extras = LinkedHashMap<String, Any>()
            extras["ping"] = e.message.orEmpty()
            extras["connect"] = false
            reportVpnExtLog("", bcIp, 0, extras)
        }
    }

    /**
     * 主机名或IP地址只允许字母、数字以及 '.'、'-'、':'，且不能以 '-' 开头。
     */
    private fun isPlainHostName(host: String): Boolean =
        host.isNotEmpty() && host[0] != '-' && host.all {
            (it.code < 128 && it.isLetterOrDigit()) || it == '.' || it == '-' || it == ':'
        }

    /**
     * 初始化连接：获取真实IP、VPN协议数据以及 ACL 规则。
     * @return false 表示获取VPN协议数据失败。
     */
    private suspend fun prepareVpnInitial(): Boolean {
        // Counters and flags are reset before every fresh connect so that the retry limit and stop
        // logic start over.
        retryCount = 0
        vpnConnected.set(false)
        vpnNeedStop.set(false)
        // The core and the connection are initialized first, because the profile updates and the
        // start later depend on them.
        initShadowsocks()
        // Fetched before the new connection is started and kept in the field for tracking and for
        // VpnConnectedEvent.
        realIp = tryGetRealIpAddress()
        if (vpnData == null) {
            val body = mutableMapOf<String, Any>()
            val core = QuamedexGameCore.instance
            // Unauthorized clients sign the request: time is in seconds, and the token is the MD5
            // of "quickopenVpnOrder" + time + unlock code. A null unlock code adds the text "null"
            // to the token input while the body carries "".
            if (core.isNoneAuthorizedClient) {
                val timestamp = (System.currentTimeMillis() / 1000).toString()
                body["uncode"] = gameInfo?.unlockCode.orEmpty()
                body["time"] = timestamp
                body["api_token"] = encode_MD5("quickopenVpnOrder" + timestamp + gameInfo?.unlockCode)
            }
            body["order_id"] = gameInfo?.orderId.orEmpty()
            body["quick_version"] = core.hostAppInfo.quickVersion
            body["quick_type"] = gameInfo?.quickType.orEmpty()
            // On failure the message is logged and tracked, and after 1.5 s VpnErrorEvent is
            // emitted before returning false.
            val response = QLViewModel.suspendSafeCall { VpnApi.service.openVpnOrder(body) }
            if (response.isSuccess) {
                vpnData = response.data
            } else {
                response.message.logWarn()
                EventTracker.track(
                    tag = "",
                    message = "" + response.status + "]-" + response.message.orEmpty(),
                    vpn = gameInfo?.toEventProperties()
                )
                delay(1500)
                emit(eventFlow, VpnErrorEvent())
                return false
            }
        }
        val aclUrl = vpnData?.acl_url.orEmpty()
        AppLogger.t(TAG).d("${aclUrl}${aclRules}")
        // No download happens when rules are already cached in the companion or the order has no
        // ACL URL; both cases still count as ready.
        if (!aclRules.isNullOrEmpty() || aclUrl.isEmpty()) {
            return true
        }
        // runCatching catches anything thrown while downloading, so a download problem is only
        // tracked and never blocks the connect.
        val downloadResult = runCatching { downloadAclRules(aclUrl, 3) }
        downloadResult.exceptionOrNull()?.let {
            AppLogger.t(TAG).e(it, "" + aclUrl)
            EventTracker.track(
                tag = "",
                message = "",
                throwable = Logger2.getStackTraceString(it),
                vpn = gameInfo?.toEventProperties(),
                extras = mapOf("acl_rules" to aclUrl)
            )
        }
        val rules = downloadResult.getOrDefault("")
        // Only a non-empty result replaces the cache, so a failed download leaves earlier rules in
        // place.
        if (rules.isNotEmpty()) {
            aclRules = rules
        }
        return true
    }

    /**
     * 下载并解密服务器 ACL 规则文件。
     */
    private suspend fun downloadAclRules(url: String, maxAttempts: Int): String {
        var mUrl: String = url
        if(QuamedexGameCore.instance.thirdPkgInfo.pkgName.isNotEmpty()){
            if(mUrl.contains("")){
                mUrl = mUrl.replace("", QuamedexGameCore.instance.getApiDomain())
            }
        }
        AppLogger.t(TAG).d("${mUrl}${aclRules}")
        var attempts = 0
        while (attempts < maxAttempts) {
            // The timeout grows by 5 s per attempt; with 3 attempts the limits are 5000, 10000 and
            // 15000 ms.
            val timeout = 5000L + attempts * 5000L
            var response: retrofit2.Response<String>? = null
            var realUrl: String? = null
            // In the third-party path the body is decoded by ThirdSdkCodec and parsed as
            // QLApiResponse, and its data field becomes the rules text. A null data field turns
            // into the text "null", which is mapped to "" further down.
            if(QuamedexGameCore.instance.thirdPkgInfo.pkgName.isNotEmpty()) {
                // A timeout or request error becomes a null response, which falls through to
                // attempts++ and another try.
                response = runCatching {
                    withTimeout(timeout) { VpnApi.service.requestAcl(mUrl) }
                }.getOrNull()

                AppLogger.t(TAG).d("${response}, ${response?.isSuccessful}${aclRules}")
                val decoded = ThirdSdkCodec.decode(response?.body().orEmpty())
                AppLogger.t(TAG).d("${decoded}${aclRules}")

                val res = QLApiResponse.parseString(decoded)
                AppLogger.t(TAG).d("${res}${aclRules}")

                realUrl = res.data.toString()
                AppLogger.t(TAG).d("${realUrl}${aclRules}")
            }else{
                response = runCatching {
                    withTimeout(timeout) { VpnApi.service.requestAcl(mUrl) }
                }.getOrNull()
            }

            // Only the HTTP status is checked; the rules content is judged below.
            if (response != null && response.isSuccessful) { // 这里指的是http请求是否正常。
                val raw = response.body().orEmpty()
                val url = if(QuamedexGameCore.instance.thirdPkgInfo.pkgName.isNotEmpty()){
                    realUrl.orEmpty().let { if (it == "null") "" else it }
                }else{
                    raw
                }
                AppLogger.t(TAG).d("${url}${aclRules}")
                if (url.isNotBlank()) {
                    // 检查是否为非加密的JSON格式
                    val parsed = run {
                        try {
                            JsonParser.parseString(url)  // 使用JsonParser.parseString
                        } catch (e: JsonSyntaxException) {
                            null
                        }
                    }

                    // 如果能解析为有效的JSON（加上非空检查），说明是非加密数据
                    if (parsed != null && (parsed.isJsonObject || parsed.isJsonArray)) {
                        // 非加密数据不可用，进行下一次尝试
                        attempts++
                        continue
                    }
                }
                // Decryption serves only as a check: a failure returns "" without further
                // attempts, and on success the still-encrypted text is returned and cached.
                runCatching { BaseService.decryptAclRules(url, 2) }.onFailure {
                    AppLogger.t(TAG).e(it, "${url}")
                    EventTracker.track(
                        tag = "",
                        message = "",
                        throwable = Logger2.getStackTraceString(it),
                        extras = mapOf("acl_rules" to url),
                        vpn = gameInfo?.toEventProperties()
                    )
                    return ""
                }.onSuccess {
                    AppLogger.t(TAG).i("${url}${it}")
                }
                return url
            }
            attempts++
        }
        // Reached only after every attempt ended with a null, failed or JSON response.
        EventTracker.track(
            tag = "",
            message = "",
            vpn = gameInfo?.toEventProperties()
        )
        return ""
    }

    /**
     * 更新VPN规则并连接。
     * 包含：获取真实IP、初始化Profile、更新规则列表。
     */
    private suspend fun updateVpnRulesAndConnect(reConnect: Boolean) {
        AppLogger.t(TAG).d(vpnData.toString())
        val vpnDataLocal = vpnData
        // Without order data the flow still goes on through continueWithoutConnectVpn(false),
        // which marks the service connected and emits VpnConnectedEvent without starting a VPN.
        if (vpnDataLocal == null) {
            EventTracker.track(
                tag = "",
                message = "",
                vpn = gameInfo?.toEventProperties()
            )
            continueWithoutConnectVpn(false)
            return
        }
        
        if (realIp.isEmpty()) {
            realIp = tryGetRealIpAddress()  // 获取真实的ip地址
        }

        // For "2.3-scan" and "vmos" the DNS list comes from vpn_zz_info and falls back to the
        // order's remote_dns; other types use remote_dns only. The 2 s wait applies only when no
        // DNS was chosen before.
        if (firstRun.getAndSet(false)) {
            if (remoteDns.isEmpty()) {
                if (gameInfo?.qlSupportType == "2.3-scan" 
                    || gameInfo?.qlSupportType == "vmos") {
                    val vpnZZInfo = vpnDataLocal.vpn_zz_info
                    val dnsSource = vpnZZInfo?.remote_dns.orEmpty()
                    val mergedRemoteDns = dnsSource.ifEmpty { vpnDataLocal.remote_dns.orEmpty() }
                    if (mergedRemoteDns.isNotEmpty()) {
                        takeMinDelayRemoteDns(mergedRemoteDns)
                    }
                } else {
                    val mergedRemoteDns = vpnDataLocal.remote_dns.orEmpty()
                    if (mergedRemoteDns.isNotEmpty()) {
                        takeMinDelayRemoteDns(mergedRemoteDns)
                    }
                }
                delay(2000)
            }
        }
        
        // 配置VPN规则
        val builder = StringBuilder()
        // The whitelist has one package per line: the game package, this app, QQ, then the
        // server's packages. A null game package adds a line reading "null".
        builder.append("${gameInfo?.gamePkg}\n")
        val selfPackages = QuamedexGameCore.instance.context.packageName + "\n"
        builder.append(selfPackages)
        builder.append("com.tencent.mobileqq\n")
        if (vpnDataLocal.packages != null && vpnDataLocal.packages!!.isNotEmpty()) {
            val splitPkgs = vpnDataLocal.packages!!.split(",")
            if (splitPkgs.isNotEmpty()) {
                splitPkgs.forEach { pkg ->
                    if (pkg !in builder.lines()) {
                        builder.append(pkg)
                        builder.append("\n")
                    }
                }
            }
        }
        AppLogger.t(TAG).d("应用代理白名单: $builder")
        // Both rule fields are cleared so that only the one chosen below is set for this start.
        Core.CUSTOM_RULES_USER_URL = ""
        Core.CUSTOM_RULES_USER_URL_WITH_CONTENT = ""

        if (gameInfo?.qlSupportType == "2.3-scan" 
            || gameInfo?.qlSupportType == "vmos") {
            val vpnZzInfo = vpnDataLocal.vpn_zz_info
            // The "2.3-scan" and "vmos" types need vpn_zz_info for the server address; without it
            // the flow continues unconnected.
            if(vpnZzInfo == null){
                EventTracker.track(
                    tag = "",
                    message = "",
                    ipAddr = realIp,
                    vpn = gameInfo?.toEventProperties()
                )
                continueWithoutConnectVpn(false)
                return
            }
            
            // 智能选择：只有URL_WITH_CONTENT有值时才使用，否则用URL
            if (aclRules.isNullOrEmpty()) {
                AppLogger.t(TAG).d("")
                Core.CUSTOM_RULES_USER_URL = vpnDataLocal.acl_url.orEmpty()
            } else {
                AppLogger.t(TAG).d("使用ACL_URL_WITH_CONTENT模式，北辰内部无需下载，直接解密")
                Core.CUSTOM_RULES_USER_URL_WITH_CONTENT = aclRules.orEmpty()
            }
            // Only the first active profile is edited. With no profile nothing is updated, but the
            // start below still runs.
            val profile = ProfileManager.getActiveProfiles()?.firstOrNull()
            profile?.apply { 
                name = appName(QuamedexGameCore.instance.context)
                host = vpnZzInfo.ip.orEmpty()
                remotePort = vpnZzInfo.port.toSafeInt(0)
                password = vpnZzInfo.password.orEmpty()
                method = vpnZzInfo.encodeType.orEmpty()
                remoteDns = this@VpnAliveService.remoteDns
                // alluse "1" proxies every app; any other value limits the proxy to the whitelist
                // built above.
                if (vpnDataLocal.alluse == "1") {
                    proxyApps = false
                } else {
                    proxyApps = true
                    individual = builder.toString()
                }
                ProfileManager.updateProfile(this)
            }

        } else {
            // 智能选择：只有URL_WITH_CONTENT有值时才使用，否则用URL
            if (aclRules.isNullOrEmpty()) {
                AppLogger.t(TAG).d("")
                Core.CUSTOM_RULES_USER_URL = vpnDataLocal.acl_url.orEmpty()
            } else {
                AppLogger.t(TAG).d("使用ACL_URL_WITH_CONTENT模式，北辰内部无需下载，直接解密")
                Core.CUSTOM_RULES_USER_URL_WITH_CONTENT = aclRules.orEmpty()
            }
            val profile = ProfileManager.getActiveProfiles()?.firstOrNull()
            profile?.apply {
                name = appName(QuamedexGameCore.instance.context)
                host = vpnDataLocal.finalHost
                remotePort = vpnDataLocal.port.toSafeInt(0)
                password = vpnDataLocal.pwd.orEmpty()
                // This branch always uses aes-256-gcm, while the other branch takes its method
                // from vpn_zz_info.
                method = "aes-256-gcm"
                remoteDns = this@VpnAliveService.remoteDns
                if (vpnDataLocal.alluse == "1") {
                    proxyApps = false
                } else {
                    proxyApps = true
                    individual = builder.toString()
                }
                ProfileManager.updateProfile(this)
            }
        }
        
        // 若已连接或准备重连，先停止服务
        if (vpnNeedStop.get() || reConnect) {
            EventTracker.track(
                tag = "",
                message = "",
                ipAddr = realIp,
                vpn = gameInfo?.toEventProperties(),
                extras = mapOf("vpn_state" to vpnState?.name.orEmpty())
            )
            vpnNeedStop.set(false)
            runCatching {
                Core.stopService()
            }.onFailure {
                // Core 尚未初始化时先初始化
                if (it is UninitializedPropertyAccessException) {
                    initShadowsocks()
                }
            }
            delay(500)
        }

        // 异步等待连接结果，最多 5 秒
        var waitingVpnStartState = false
        val connectingStartTime = System.currentTimeMillis()
        try {
            AppLogger.t(TAG).d("${vpnState?.name.orEmpty()}")
            // The start runs in its own coroutine so that awaitVpnStart can register its
            // continuation; withTimeout throws TimeoutCancellationException after 5 s, which the
            // catch takes as an Exception.
            GlobalScope.launch {
                trackVpnStart(connectingStartTime)
            }
            EventTracker.track(
                tag = "",
                message = "",
                ipAddr = realIp,
                vpn = gameInfo?.toEventProperties(),
                extras = mapOf("vpn_state" to vpnState?.name.orEmpty())
            )

            withTimeout(5.seconds) {
                waitingVpnStartState = awaitVpnStart()
            }
        } catch (e: Exception) {
            AppLogger.t(TAG).e(e, "")
            EventTracker.track(
                tag = "",
                message = "",
                ipAddr = realIp,
                costMs = System.currentTimeMillis() - connectingStartTime,
                vpn = gameInfo?.toEventProperties(),
                extras = mapOf("vpn_state" to vpnState?.name.orEmpty())
            )
        }
        EventTracker.track(
            tag = "",
            message = "",
            ipAddr = realIp,
            costMs = System.currentTimeMillis() - connectingStartTime,
            vpn = gameInfo?.toEventProperties(),
            extras = mapOf("vpn_state" to vpnState?.name.orEmpty())
        )
        // A failed or timed-out start is only logged and tracked; the flow goes on to the notify
        // event either way.
        if (!waitingVpnStartState) {
            AppLogger.t(TAG).i("")
            EventTracker.track(
                tag = "",
                message = "",
                ipAddr = realIp,
                vpn = gameInfo?.toEventProperties(),
                extras = mapOf("vpn_state" to vpnState?.name.orEmpty())
            )
        }
        // On a reconnect the Shadowsocks connection is disconnected after the start attempt.
        if (reConnect) {
            disconnectShadowsocks()
        }
        
        delay(1000)
        // The 1 s wait comes before the reset, so later costMs values leave out the start wait and
        // this delay.
        connectStartTime = System.currentTimeMillis() // 连接开始时间
        // Retry attempts are tracked with their count in the message; the first attempt uses a
        // separate event.
        if (retryCount > 0) {
            EventTracker.track(
                tag = "",
                message = "${retryCount}]",
                ipAddr = realIp,
                vpn = gameInfo?.toEventProperties(),
                extras = mapOf("vpn_state" to vpnState?.name.orEmpty())
            )
        } else {
            EventTracker.track(
                tag = "",
                message = "",
                ipAddr = realIp,
                vpn = gameInfo?.toEventProperties(),
                extras = mapOf("vpn_state" to vpnState?.name.orEmpty())
            )
        }
        
        // 通知开始连接 VPN 服务
        emit(eventFlow, VpnNotifyEvent)
    }

    /**
     * 初始化Shadowsocks Core。
     */
    private suspend fun initShadowsocks() {
        // Core is initialized with VPNProxyActivity, and the connection is bound with
        // vpnEventReceiver as its callback; this runs before every fresh connect.
        Core.init(application, VPNProxyActivity::class)
        Core.updateNotificationChannels()
        vpnConnection.connect(this, vpnEventReceiver)

        // The 500 ms wait comes before the store and profile setup; their errors are ignored so a
        // connect can still go on.
        delay(500)
        try {
            DataStore.initGlobal()
        } catch (_: Throwable) {
        }
        try {
            // Run so that the getActiveProfiles lookup in updateVpnRulesAndConnect has a profile
            // to edit.
            ProfileManager.ensureNotEmpty()
        } catch (_: Throwable) {
        }
    }

    /**
     * 检查获取的IP是否在BC IP池中且合法
     */
    private suspend fun checkIpInBCPools(bcIp: String): Boolean {
        // The parameter shadows the bcIp field. Only an explicit non-success response returns
        // false; a network error gives null and thus true, and any other exception is tracked and
        // also returns true.
        try {
            val body = mutableMapOf<String, Any>()
            val core = QuamedexGameCore.instance
            if (core.isNoneAuthorizedClient) {
                val timestamp = (System.currentTimeMillis() / 1000).toString()
                val unlockCode = gameInfo?.unlockCode.orEmpty()
                val function = "quickchkVpnIp"
                body["uncode"] = unlockCode
                body["time"] = timestamp
                // Signed like the order request, but the MD5 input starts with "quickchkVpnIp".
                body["api_token"] = encode_MD5(function + timestamp + gameInfo?.unlockCode)
            }
            val orderId = gameInfo?.orderId.orEmpty()
            body["order_id"] = orderId
            body[""] = bcIp
            body["quick_version"] = core.hostAppInfo.quickVersion
            val response = try {
                VpnApi.service.reportLog(body)
            } catch (_: Exception) {
                // 网络请求出错时也默认不需要重连，走原流程
                null
            }
            return response?.isSuccess ?: true
        } catch (_: Exception) {
            EventTracker.track(
                tag = "",
                message = "",
                ipAddr = realIp,
                costMs = System.currentTimeMillis() - connectStartTime,
                vpn = gameInfo?.toEventProperties(),
                extras = mapOf("vpn_state" to vpnState?.name.orEmpty())
            )
            return true
        }
    }

    /**
     * 重试获取VPN连接
     */
    internal suspend fun retryGetVpnRealIp(address: String, isFailure: Boolean) {
        // A retry flagged as a failure, meaning server code 2, skips this limit; any other retry
        // stops once 5 reconnects have run and reports failure with "error".
        if (retryCount >= 5 && !isFailure) {
            EventTracker.track(
                tag = "",
                message = "",
                ipAddr = address,
                costMs = System.currentTimeMillis() - connectStartTime,
                vpn = gameInfo?.toEventProperties(),
                extras = mapOf("vpn_state" to vpnState?.name.orEmpty())
            )
            reportVpnLogSuccessOrNot(false, "error")
            return
        }
        // Example: at 4 the count becomes 5, the toast shows "5/5)" and a reconnect runs; the next
        // retry that is not flagged as a failure stops. Counts above 5 reconnect with no toast.
        retryCount++
        if (retryCount <= 5) {
            emit(eventFlow, VpnToastEvent("${retryCount}/5)"))
        }
        updateVpnRulesAndConnect(true)
    }

    /**
     * 标记已连接，注册重连广播接收器并通知连接结果
     */
    private suspend fun continueWithoutConnectVpn(isCheckVPNOk: Boolean) {
        // Also reached without a VPN when order data or vpn_zz_info is missing, so "connected"
        // here means the flow may continue.
        AppLogger.t(TAG).i("加速器连接成功")

        emit(eventFlow, VpnToastEvent("加速器已连接"))
        vpnConnected.set(true)

        // 此时才注册重连广播接收器
        if (reconnectReceiver == null) {
            val receiver = ReconnectReceiver(this)
            val filter = IntentFilter().apply {
                addAction(ACTION_RECONNECT_REQUEST)
                addAction(ACTION_RECONNECT_EXECUTE)
                addAction(ACTION_VPN_EXIT)
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
                } else {
                    registerReceiver(receiver, filter)
                }
            } catch (e: Exception) {
                AppLogger.e(e, "${receiver}")
            }
            // The receiver is stored even when registration failed, so a later unregister throws
            // and that error is ignored.
            reconnectReceiver = receiver
        }

        // 通知VPN连接成功
        emit(eventFlow, VpnConnectedEvent(realIp = realIp, bcIp = bcIp, isReconnect = isCheckVPNOk))
    }

    /**
     * 发回重连完成广播
     */
    internal fun sendReconnectComplete(success: Boolean) {
        // setPackage limits the broadcast to this app's own package.
        val context = QuamedexGameCore.instance.context
        context.sendBroadcast(
            Intent(ACTION_VPN_RECONNECT_COMPLETE)
                .setPackage(context.packageName)
                .putExtra("bc_ip_address", bcIp)
                .putExtra("vpn_success", success)
        )
    }

    /**
     * 上报VPN日志并对返回结果进行处理
     */
    private suspend fun doCheckVpnValid(isSuccess: Boolean, message: String) {
        val body = mutableMapOf<String, Any>()
        val core = QuamedexGameCore.instance
        if (core.isNoneAuthorizedClient) {
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            val unlockCode = gameInfo?.unlockCode.orEmpty()
            val function = "quickreportVpnLog"
            body["uncode"] = unlockCode
            body["time"] = timestamp
            // Signed like the other requests, with "quickreportVpnLog" as the prefix of the MD5
            // input.
            body["api_token"] = encode_MD5(function + timestamp + gameInfo?.unlockCode)
        }
        val orderId = gameInfo?.orderId.orEmpty()
        body["order_id"] = orderId
        // Status is 1 for success and 0 otherwise.
        body["status"] = if (isSuccess) 1 else 0
        body[""] = bcIp
        body["remark"] = message
        body["quick_version"] = core.hostAppInfo.quickVersion
        val resp = QLViewModel.suspendSafeCall { VpnApi.service.checkVpnValid(body) }
        val controlCode = resp.status

        // controlCode == 2 是加速失败重试，controlCode == 1、4 就是成功
        when (controlCode) {
            // Server code 2 asks for a reconnect; isFailure true lets it bypass the retry limit.
            2 -> {
                AppLogger.t(TAG).d("VPN-发起重连(加速失败重试),立即重连")
                EventTracker.track(
                    tag = "",
                    message = "",
                    ipAddr = bcIp,
                    vpn = gameInfo?.toEventProperties(),
                    extras = mapOf("vpn_state" to vpnState?.name.orEmpty())
                )
                retryGetVpnRealIp(bcIp, true)
            }

            // Codes 1 and 4 both count as connected; only the tracked remark differs between a
            // reconnect and a first connect.
            1, 4 -> {
                emit(eventFlow, VpnToastEvent("加速器已连接"))
                val remark = if (reconnectRequested.get()) {
                    when (controlCode) {
                        1 -> "VPN-重连成功-加速成功"
                        4 -> "VPN-重连成功-超出次数"
                        else -> "VPN-重连成功-超出次数"
                    }
                } else {
                    when (controlCode) {
                        1 -> "VPN-连接成功-加速成功"
                        4 -> "VPN-连接成功-超出次数"
                        else -> "VPN-连接成功-超出次数"
                    }
                }
                AppLogger.t(TAG).d(remark)
                EventTracker.track(
                    tag = "",
                    message = remark,
                    ipAddr = bcIp,
                    extras = mapOf("vpn_state" to vpnState?.name.orEmpty()),
                    costMs = System.currentTimeMillis() - connectStartTime,
                    vpn = gameInfo?.toEventProperties()
                )

                // A reconnect ends with a success broadcast; a first connect registers the
                // receiver and emits VpnConnectedEvent.
                if (reconnectRequested.get()) {
                    // 成功上报好了，接下来通知重连结束
                    sendReconnectComplete(true)
                } else {
                    continueWithoutConnectVpn(true)
                }
            }
            else -> {
                var resultMessage = resp.message
                // A missing message, or one that reads "null", becomes "".
                if (resultMessage.isNullOrEmpty() || resultMessage == "null") resultMessage = ""
                if (reconnectRequested.get()) {
                    AppLogger.t(TAG).i(resultMessage)
                    EventTracker.track(
                        tag = "",
                        message = resultMessage,
                        ipAddr = bcIp,
                        extras = mapOf("vpn_state" to vpnState?.name.orEmpty()),
                        costMs = System.currentTimeMillis() - connectStartTime,
                        vpn = gameInfo?.toEventProperties()
                    )
                    // A rejected reconnect is answered by broadcast only; a rejected first connect
                    // emits VpnErrorEvent after 1.5 s.
                    sendReconnectComplete(false)
                } else {
                    AppLogger.t(TAG).i(resultMessage)
                    EventTracker.track(
                        tag = "",
                        message = resultMessage,
                        ipAddr = bcIp,
                        extras = mapOf("vpn_state" to vpnState?.name.orEmpty()),
                        costMs = System.currentTimeMillis() - connectStartTime,
                        vpn = gameInfo?.toEventProperties()
                    )
                    resultMessage.logWarn()
                    delay(1500)
                    emit(eventFlow, VpnErrorEvent())
                }
            }
        }
    }

    /**
     * 上报VPN状态至服务端。
     * @param isSuccess true 表示加速成功，false 表示加速失败。
     * @param message 上报的消息内容。
     */
    internal suspend fun reportVpnLogSuccessOrNot(isSuccess: Boolean, message: String) {
        // The "2.3-scan" and "vmos" types skip the pool check, the probe and the validity report,
        // and go straight on as connected.
        if (gameInfo?.qlSupportType=="2.3-scan" || gameInfo?.qlSupportType == "vmos") {
            continueWithoutConnectVpn(false)
            return
        } else if (isSuccess) {
            val result = checkIpInBCPools(bcIp)
            if (!result) {
                EventTracker.track(
                    tag = "",
                    message = "",
                    ipAddr = bcIp,
                    costMs = System.currentTimeMillis() - connectStartTime,
                    vpn = gameInfo?.toEventProperties(),
                    extras = mapOf("vpn_state" to vpnState?.name.orEmpty())
                )
                AppLogger.t(TAG).d("VPN-发起重连(未加速成功),立即重连")
                retryGetVpnRealIp(bcIp, false)
                return
            }
        }
        // The probe runs in the background so the validity report is not held up by ping and the 3
        // s connect.
        GlobalScope.launch {
            pingIpAddressAfterVpnSuccess()
        }
        doCheckVpnValid(isSuccess, message)
    }

    /**
     * 获取真实的IP地址。
     * 限制5秒
     */
    internal suspend fun tryGetRealIpAddress(): String {
        // The local variable shadows the field; the field is used only in the tracking event. A
        // timeout is tracked, and every exception ends with "".
        var realIp = ""
        try {
            withTimeout(5.seconds) {
                realIp = queryRealIp()
            }
            return realIp
        } catch (ex: Exception) {
            if (ex is TimeoutCancellationException) {
                EventTracker.track(
                    tag = "",
                    message = "",
                    ipAddr = this.realIp,
                    costMs = System.currentTimeMillis() - connectStartTime,
                    vpn = gameInfo?.toEventProperties(),
                    extras = mapOf("vpn_state" to vpnState?.name.orEmpty())
                )
            }
        }
        return ""
    }

    /**
     * 上报VPN扩展日志。
     */
    private suspend fun reportVpnExtLog(remark: String, ipAddress: String, type: Int, extras: Map<String, Any>?) {
        // Signed like the other requests, with "quickreportVpnExtLog" as the MD5 prefix.
        val body = mutableMapOf<String, Any>()
        val core = QuamedexGameCore.instance
        if (core.isNoneAuthorizedClient) {
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            body["uncode"] = gameInfo?.unlockCode.orEmpty()
            body["time"] = timestamp
            body["api_token"] = encode_MD5("quickreportVpnExtLog" + timestamp + gameInfo?.unlockCode)
        }
        body["order_id"] = gameInfo?.orderId.orEmpty()
        // Status is always 1 here; extras are merged last, so an extras key named "status" or
        // "remark" replaces the value set here.
        body["status"] = 1
        body[""] = ipAddress
        body["remark"] = remark
        body["quick_version"] = core.hostAppInfo.quickVersion
        body["type"] = type
        if (extras != null) {
            body.putAll(extras)
        }
        // suspendSafeCall wraps the call and its result is ignored, so a failed report does not
        // affect the caller.
        QLViewModel.suspendSafeCall { VpnApi.service.reportVpnExtLog(body) }
    }

    // 简单状态设置，由服务内部控制
    internal fun setVpnState(state: BaseService.State) {
        // The only writer of vpnState; it does not check the order of states.
        AppLogger.t(TAG).d("当前VPN连接状态: $state")
        vpnState = state
    }

    companion object {
        private const val TAG = ""

        /**
         * Values of the "event_name" extra that onStartCommand dispatches on.
         */
        private const val EVENT_CONNECT_VPN = "connect_vpn"
        private const val EVENT_AUTHORIZED_VPN = "authorized_vpn"
        private const val EVENT_CLOSE_SELF = "close_self"

        private const val ARG_GAME_INFO_VO = "gameInfoVO"
        private const val ARG_VPN_INFO = ""
        private const val ARG_VPN_INFO_DATA = ""

        /**
         * Actions the reconnect receiver listens for once continueWithoutConnectVpn has registered
         * it.
         */
        private const val ACTION_RECONNECT_REQUEST = "com.quamedex.game.client.vpnproxy.reconnect.request"
        private const val ACTION_RECONNECT_EXECUTE = "com.quamedex.game.client.vpnproxy.reconnect.execute"
        private const val ACTION_VPN_EXIT = "com.quamedex.game.client.vpnproxy.exit"
        /**
         * Sent by sendReconnectComplete with the bc_ip_address and vpn_success extras.
         */
        private const val ACTION_VPN_RECONNECT_COMPLETE = "com.quamedex.game.client.fl.vpn.reconnect.complete"
        
        // 静态变量：存储从服务端获取的 aclRules（URL_WITH_CONTENT 格式），供所有 Service 实例共享
        @Volatile
        var aclRules: String? = null

        // 全局事件通道
        private val eventFlow = MutableSharedFlow<List<VpnEvent>>()
        /**
         * Read-only view of the event flow. The flow has no replay, so events emitted while nobody
         * collects are not delivered to later collectors.
         */
        internal val vpnStateEvents: SharedFlow<List<VpnEvent>> = eventFlow.asSharedFlow()

        /**
         * A null body from getRealIp becomes ""; callers treat "" as having no address.
         */
        private suspend fun queryRealIp(): String = VpnApi.service.getRealIp().orEmpty()
    }
}
