/*
 * Runs an order-bound cloud game session: it checks the order, starts the cloud game along with a
 * websocket that watches order progress, and ends the session by publishing an ExitEvent whose
 * Intent carries the outcome. The lateinit fields state, roundInfo, roundState and exitEvent are
 * shared by every method and must be assigned before any of them runs. Several requests are signed
 * the same way, with the unlock code, a timestamp and an MD5 of a fixed prefix joined to both.
 * Exits from this class pass through exitWith, which closes the websocket before posting the
 * reason, except exitGameActivity, which sets exitEvent directly. Three AtomicBoolean guards make
 * each order-end reaction start at most once, however often the socket repeats the message.
 */
package com.quamedex.autologin.cloudgame.huoshan

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quamedex.autologin.cloudgame.haima.HaimaTimeStamp
import com.quamedex.autologin.cloudgame.huoshan.vo.HsFileUploadToken
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.ext.safeLaunch
import com.quamedex.autologin.common.ext.showToast
import com.quamedex.autologin.common.tracking.EventTracker
import com.quamedex.autologin.common.utils.Base64Utils
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.arch.QLViewModel
import com.quamedex.autologin.core.utils.ws.WSHelperTask
import com.quamedex.autologin.core.utils.ws.vo.WSHelperSendVO
import com.quamedex.autologin.core.utils.ws.vo.WSOrderProgressVO
import com.quamedex.standin.GameHosts
import com.qiniu.android.storage.UploadManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.experimental.xor
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

class HuoShanViewModel : QLViewModel() {

    /**
     * Each flag is flipped only by compareAndSet(false, true) in webSocketListener, so the offline
     * countdown, the in-round offline request and the out-of-round offline request each start at
     * most once per ViewModel, no matter how many order-end messages arrive.
     */
    private val offlineTimerStarted = AtomicBoolean(false)
    private val playingWaitStarted = AtomicBoolean(false)
    private val outOfRoundStarted = AtomicBoolean(false)

    /**
     * Read by almost every method for gameInfoVO and huoShanVO; touching it before assignment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var state: GameState
    lateinit var roundInfo: StateFlow<HuoShanRoundInfo>

    /**
     * The listener treats status "1" as in a round and any other non-empty value as out of a
     * round; a null or empty status starts neither offline request.
     */
    lateinit var roundState: StateFlow<HuoShanRoundInfo>

    /**
     * Null until enterGame runs; replaced there and closed by exitWith and by the order-end
     * branches, so several closes can reach the same helper.
     */
    var wsHelper: WSHelperTask? = null

    /**
     * exitGameActivity assigns value on the main thread, while exitWith uses postValue, so
     * exitWith can also be called from callbacks off the main thread.
     */
    lateinit var exitEvent: MutableLiveData<ExitEvent>

    /**
     * The token is the MD5 of "quickgetOrderProcess" followed by the timestamp and the unlock
     * code; a successful result leaves the session running, and any unsuccessful result shows a
     * toast and exits.
     */
    fun checkOrderValid() = viewModelScope.launch {
        val params = mutableMapOf<String, Any?>()
        val timeStamp = HaimaTimeStamp.timeStamp(1000L)
        val key = state.gameInfoVO.unlockCode
        params["uncode"] = key
        params["time"] = timeStamp
        params["api_token"] = Base64Utils.encode_MD5("quickgetOrderProcess$timeStamp$key")
        val result = suspendSafeCall {
            HuoShanApi.service.checkOrder(params)
        }
        if (result.isSuccess) {
            //订单未结束则什么都不做
        } else {
            showToast("亲，订单异常或者该订单到期了")
            exitWith("订单异常/到期")
        }
    }

    fun exitGameActivity(data: Intent) = viewModelScope.launch {
        exitEvent.value = ExitEvent(data)
    }

    /**
     * The Base64 cloud data is built in an async child and awaited at once; with a non-empty hid
     * the result goes through reportOpenResult, otherwise straight to exitWith, and both routes
     * put the same url, status and cloud_data extras, with url set to msg on success and empty on
     * failure.
     */
    fun onOpenBackClick(openSuccess: Boolean, msg: String) = viewModelScope.launch {
        val cloudDataDefer = async {
            JSONObject().apply {
                // The "account" sub-type reports accountOpenId in place of openId; every other
                // sub-type sends openId.
                if ("account" == state.huoShanVO.quickTypeSub) {
                    put("openId", roundInfo.value.accountOpenId)
                } else {
                    put("openId", roundInfo.value.openId)
                }
                put("reservedId", roundInfo.value.reservedId)
                put("cloud_uid", state.huoShanVO.userId)
                put("quick_type_sub", state.huoShanVO.quickTypeSub)
                put("device", state.huoShanVO.cloudDeviceInfo)
            }.run {
                toString()
            }.toByteArray().run {
                Base64Utils.encode_Base64(this)
            }
        }
        val cloudData = cloudDataDefer.await()
        if (openSuccess) {
            //开通成功
            if (state.gameInfoVO.hid.isNotEmpty()) {
                reportOpenResult("开通成功", 1, msg, cloudData)
            } else {
                exitWith("开通成功",
                    Intent().putExtra("url", msg)
                        .putExtra("status", 1)
                        .putExtra("cloud_data", cloudData)
                )
            }
        } else {
            if (state.gameInfoVO.hid.isNotEmpty()) {
                reportOpenResult("开通失败", 0, msg, cloudData)
            } else {
                exitWith("开通失败",
                    Intent().putExtra("url", "")
                        .putExtra("status", 0)
                        .putExtra("cloud_data", cloudData)
                )
            }
        }
    }

    /**
     * A player enters at once; a host also enters, but a sibling coroutine exits after playTime
     * seconds, so playTime 30 waits 30000 ms; any other user type is tracked as an error and exits
     * without entering.
     */
    fun readyPlay(context: Context) = viewModelScope.launch {
        when (state.huoShanVO.userType) {
            "player" -> {
                enterGame(context)
            }
            "host" -> {
                // This coroutine belongs to viewModelScope rather than the outer launch, so it
                // keeps counting after enterGame returns and is cancelled only when that scope is.
                viewModelScope.launch {
                    delay(state.huoShanVO.playTime * 1000L)
                    showToast("亲，开通时间到了")
                    exitWith("开通超时")
                }

                enterGame(context)
            }
            else -> {
                EventTracker.track(
                        "1.4火山云上号",
                        "上号失败:用户类型异常",
                        properties = state.gameInfoVO.toEventProperties()
                )
                exitWith("用户类型异常")
            }
        }
    }

    private suspend fun reportCloudOpenResult(params: MutableMap<String, Any?>) =
        suspendSafeCall {
            HuoShanApi.service.reportCloudOpen(params)
        }

    /**
     * The message becomes the exit reason, while url, status and cloudData travel as Intent extras
     * for the caller.
     */
    private suspend fun reportOpenResult(
        msg: String,
        status: Int,
        url: String,
        cloudData: String
    ) {
        exitWith(msg, Intent().putExtra("url", url)
            .putExtra("status", status)
            .putExtra("cloud_data", cloudData))
    }

    private suspend fun reportGameFailureMessage(params: MutableMap<String, Any?>) =
        suspendSafeCall {
            HuoShanApi.service.reportResult(params)
        }

    private suspend fun reportPlayerLoginResult(params: MutableMap<String, Any?>) =
        suspendSafeCall {
            HuoShanApi.service.reportResult(params)
        }

    /**
     * Uses the same JSON-to-bytes-to-Base64 chain as onOpenBackClick, but carries reservedId,
     * roundId, deviceId and quick_type_sub.
     */
    private fun reportPlayerLoginCloudData(): String {
        return JSONObject().apply {
            put("reservedId", roundInfo.value.reservedId)
            put("roundId", roundInfo.value.roundId)
            put("deviceId", roundInfo.value.deviceId)
            put("quick_type_sub", state.huoShanVO.quickTypeSub)
        }.run {
            toString()
        }.toByteArray().run {
            Base64Utils.encode_Base64(this)
        }
    }

    private suspend fun reportCloudVpnRequest(params: MutableMap<String, Any?>) =
        suspendSafeCall {
            HuoShanApi.service.reportCloudVpnLog(params)
        }

    /**
     * The signing fields are added only for a none-authorized client; order id, status, remark, ip
     * and quick_version are always sent, and the result is not checked.
     */
    fun reportCloudVPN(
        status: Int,
        remark: String,
        ip: String
    ) = viewModelScope.launch {
        val params = mutableMapOf<String, Any?>()
        QuamedexGameCore.instance.run {

            if (QuamedexGameCore.instance.isNoneAuthorizedClient) {
                HaimaTimeStamp.timeStamp(1000L).run {
                    val key = state.gameInfoVO.unlockCode
                    params["uncode"] = key
                    params["time"] = this
                    params["api_token"] =
                        Base64Utils.encode_MD5("quickreportVpnLog$this$key")
                }
            }
            params["order_id"] = state.gameInfoVO.orderId
            params["status"] = status
            params["remark"] = remark
            params["ip"] = ip
            params["quick_version"] = QuamedexGameCore.instance.hostAppInfo.quickVersion
        }
        suspendSafeCall {
            reportCloudVpnRequest(params)
        }
    }

    /**
     * Requests an upload token for the file name, compresses the file to JPEG, scrambles its head,
     * uploads it with the returned key and token, and on success deletes the local file and
     * reports the channel and key; a failed token request or an undecodable file ends the
     * coroutine without a message.
     */
    fun uploadScreenShot(fileName: String, filePath: String) = viewModelScope.launch {

        val params = mutableMapOf<String, Any?>(
            "scene" to "screen",
            "full_file_name" to fileName
        )

        suspendSafeCall { uploadScreenShotResult(params) }.run {
            if (isSuccess) {
                val res: HsFileUploadToken? = this.data
                val channel = res?.channel.orEmpty()
                val key = res?.resource_key.orEmpty()
                val token = res?.upload_token.orEmpty()
                val file = File(filePath)
                if (file.exists()) {
                    val uploadManager = UploadManager()
                    val baos = ByteArrayOutputStream()
                    // A null decode returns from the whole launch, so nothing is uploaded or
                    // reported for that file.
                    val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return@launch
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos)

                    val array = baos.toByteArray()
                    // the first 200 bytes are scrambled with a fixed key before upload
                    val staticBytes = "XOR_KEY_PLACEHOLDER".toByteArray()
                    // Byte i is XORed with key byte i mod key length, so the key repeats across
                    // the 200 bytes; with an 8-byte key, byte 8 reuses key byte 0.
                    for (i in 0 until 200) {
                        array[i] = array[i] xor staticBytes[i % staticBytes.size]
                    }
                    // The callback's key parameter shadows the resource key from the token, so the
                    // report sends the key that the upload callback returns.
                    uploadManager.put(array, key, token, { key, info, json ->
                        AppLogger.t("huoshan").d("七牛云: $key, $info, $json")
                        if (info.isOK) {
                            file.delete()
                            // The upload callback is not a coroutine, so the report is started in
                            // viewModelScope through safeLaunch.
                            viewModelScope.safeLaunch {
                                val params = mutableMapOf<String, Any?>(
                                    "scene" to "screen",
                                    "channel" to channel,
                                    "resource_key" to key,
                                    "jsm" to state.gameInfoVO.unlockCode
                                )

                                suspendSafeCall {
                                    HuoShanApi.service.reportScreenShot(params)
                                }
                            }
                        }
                    }, null)
                } else {
                    AppLogger.t("huoshan").e("上传游戏中截图失败，路径不存在: $filePath")
                }

            }

        }

    }

    /**
     * Parses each socket message into WSOrderProgressVO and acts only on orderStatus 0 or 2; for
     * the one package checked here with isOffline set it starts up to three guarded actions, and
     * otherwise it exits at once through exitGame.
     */
    private val webSocketListener: (text: String) -> Unit = { json ->
        val wsData = QuamedexGameCore.instance.fromJson(json, WSOrderProgressVO::class.java)
        wsData?.data?.run {
            when (this.orderStatus) {
                //0是订单结束,2是异常订单
                0, 2 -> {
                    if (state.gameInfoVO.gamePkg == "com.tencent.tmgp.sgame" && state.huoShanVO.isOffline) {
                        // The countdown exits after offlineTimeOut seconds whatever the round
                        // state, so 60 means a 60000 ms delay; it is the fallback when the offline
                        // requests below do not exit.
                        if (offlineTimerStarted.compareAndSet(false, true)) {
                            AppLogger.t("huoshan")
                                .d("订单结束/异常，开启${state.huoShanVO.offlineTimeOut}s倒计时，退出云游戏.")
                            viewModelScope.launch {

                                delay(state.huoShanVO.offlineTimeOut * 1000L)

                                showToast("亲，该订单到期了")
                                exitWith("王者荣耀:到时下线")
                            }

                        }

                        // Status is read afresh for each message, and the two guards are separate,
                        // so an in-round message followed by an out-of-round one starts both
                        // requests.
                        val status = roundState.value.status
                        //首先判断是不是正在对局中
                        if (!status.isNullOrEmpty() && status == "1" && playingWaitStarted.compareAndSet(
                                false, true
                            )
                        ) {
                            AppLogger.t("huoshan").d("订单结束/异常，仍在对局中.")

                            // Calls cloudOffline with in_game 1 and exits only when the response
                            // status is 0; any other status returns early and leaves the session
                            // to the countdown.
                            viewModelScope.launch {
                                val params = mutableMapOf<String, Any?>()
                                QuamedexGameCore.instance.run {

                                    if (this.isNoneAuthorizedClient) {
                                        HaimaTimeStamp.timeStamp(1000L).run {
                                            val key = state.gameInfoVO.unlockCode
                                            params["uncode"] = key
                                            params["time"] = this
                                            params["api_token"] =
                                                Base64Utils.encode_MD5("quickcloudOffline$this$key")
                                        }
                                    }
                                    params["order_id"] = state.gameInfoVO.orderId
                                    params["quick_version"] = hostAppInfo.quickVersion
                                    params["in_game"] = 1
                                }
                                suspendSafeCall {
                                    orderEndResult(params)
                                }.run {
                                    if (this.status != 0) {
                                        return@launch
                                    }

                                    wsHelper?.close()

                                    showToast("亲，订单异常或者该订单到期了")
                                    exitWith("王者荣耀:订单被投诉")
                                }

                            }
                        }
                        //然后判断是否出对局中
                        if (!status.isNullOrEmpty() && status != "1" && outOfRoundStarted.compareAndSet(
                                false, true
                            )
                        ) {
                            AppLogger.t("huoshan").d("订单结束/异常，出对局了，退出云游戏.")
                            // Calls cloudOffline with in_game 0 and then closes the socket and
                            // exits whatever the response was.
                            viewModelScope.launch {
                                val params = mutableMapOf<String, Any?>()
                                QuamedexGameCore.instance.run {
                                    if (isNoneAuthorizedClient) {
                                        HaimaTimeStamp.timeStamp(1000L).run {
                                            val key = state.gameInfoVO.unlockCode
                                            params["uncode"] = key
                                            params["time"] = this
                                            params["api_token"] =
                                                Base64Utils.encode_MD5("quickcloudOffline$this$key")
                                        }
                                    }
                                    params["order_id"] = state.gameInfoVO.orderId
                                    params["quick_version"] = hostAppInfo.quickVersion
                                    params["in_game"] = 0
                                }

                                suspendSafeCall {
                                    orderEndCloseResult(params)
                                }

                                wsHelper?.close()

                                showToast("亲，订单异常或者该订单到期了")
                                exitWith("王者荣耀:结束对局")
                            }
                        }

                    } else {
                        AppLogger.t("huoshan").d("订单结束/异常，退出云游戏.")

                        viewModelScope.launch {
                            exitGame()
                        }
                    }


                }
                else -> {

                }
            }
        }
    }

    /** Starts the order's cloud game and listens for the order's end. */
    fun enterGame(context: Context) {
        // Closing the previous helper first keeps a second enterGame call from leaving two sockets
        // feeding the same listener.
        wsHelper?.close()
        wsHelper = WSHelperTask().apply {
            tag = "ws-huoshan"
            action = "order_progress"
            timeout = 5000L
            sendVO = WSHelperSendVO().apply {
                action = "order_progress"
                uncode = state.gameInfoVO.unlockCode
                order_id = state.gameInfoVO.orderId
                userid = state.huoShanVO.userId.orEmpty()
            }
            // Every message from this socket goes to webSocketListener, which decides when the
            // order end should close the session.
            callback = webSocketListener
        }.start()
        // The cloud game is started only after the progress socket has been set up, using the user
        // id or an empty string.
        GameHosts.startCloudGame(context, "huoshan", state.huoShanVO.userId.orEmpty())
    }

    /** Closes the cloud screen for reason, with data and the reason as its result. */
    fun exitWith(reason: String, data: Intent? = null) {
        AppLogger.t("huoshan").d("退出云游戏: $reason")
        wsHelper?.close()
        // A null data gets a fresh Intent; the reason extra is always added and replaces any
        // reason already in data.
        exitEvent.postValue(ExitEvent((data ?: Intent()).putExtra("reason", reason)))
    }

    /**
     * The default exit used when the order ends outside the guarded case.
     */
    fun exitGame() = exitWith("订单结束")

    /**
     * Both helpers call cloudOffline; callers tell them apart only through the in_game value they
     * put in params.
     */
    private suspend fun orderEndResult(params: MutableMap<String, Any?>) = HuoShanApi.service.cloudOffline(params)

    private suspend fun orderEndCloseResult(params: MutableMap<String, Any?>) = HuoShanApi.service.cloudOffline(params)

    private suspend fun uploadScreenShotResult(params: MutableMap<String, Any?>) = HuoShanApi.service.getUploadToken(params)
}
