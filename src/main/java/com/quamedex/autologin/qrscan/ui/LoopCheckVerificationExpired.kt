/*
 * Polls the order queue every two seconds on the IO dispatcher and turns each reply status into a
 * ScanState for the rebind screen. Status 1 means keep waiting, so it is the only case that sleeps
 * and loops. Every other status posts one state and returns, which ends polling. When status 2
 * asks for a slider check, the shared handler arms timeoutRunnable so the screen is cancelled if
 * no ticket follows.
 */
package com.quamedex.autologin.qrscan.ui

import androidx.lifecycle.viewModelScope
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.arch.QLViewModel
import com.quamedex.autologin.qrscan.QRScanApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 轮询token是否失效
 * @param timeout Int
 */
internal fun AccountRebindVM.loopCheckVerificationExpired(timeout: Int, params: Map<String, Any>) {
    viewModelScope.launch {
        withContext(Dispatchers.IO) {
            //按每2秒一次计算轮询次数
            var count: Long = (timeout * 1000 / 2000).toLong()
            //轮询一次
            for (i in 0 until count) {
                val result = QLViewModel.suspendSafeCall {
                    QRScanApi.service.queryOrderQueue(params)
                }
                when (result.status) {
                    0 -> {
                        withContext(Dispatchers.Main) {
                            stateLiveData.postValue(ErrorState(result.message ?: "请求队列出错"))
                        }
                        return@withContext
                    }
                    // is_lock==1 时通知扫码错误，之后继续轮询
                    1 -> {
                        (result.data as? Map<String, Any?>)?.let {
                            // Only the string "1" matches; a numeric value or a missing key posts
                            // nothing, and polling goes on either way.
                            if (it["is_lock"] as? String == "1") withContext(Dispatchers.Main) {
                                stateLiveData.postValue(ScanErrorState.INSTANCE)
                            }
                        }
                        delay(2000)
                        // After the last wait, roughly count times two seconds in, the screen is
                        // told that the token check ran out of time.
                        if (i == count - 1) {
                            // 最后一次轮询后通知超时
                            reportEvent("Token-轮询超时,可继续上号")
                            withContext(Dispatchers.Main) {
                                stateLiveData.postValue(ScanCancelState.INSTANCE)
                            }
                        }
                    }
                    // 车机token失效，触发滑块
                    2 -> {
                        val verifyUrl = JSONObject(QuamedexGameCore.instance.toJson(result.data))
                            .optString("verify_url", "")
                        reportEvent("token失效,处理滑块-开始")
                        withContext(Dispatchers.Main) { stateLiveData.postValue(VerifyState(verifyUrl)) }
                        // Removing first leaves at most one pending cancel, even if verification
                        // is started again.
                        handler.removeCallbacks(timeoutRunnable)
                        handler.postDelayed(timeoutRunnable,
                            VERIFY_TIMEOUT_SECONDS * 1000L
                        )
                        return@withContext
                    }
                    // token-未失效,可继续上号
                    3 -> {
                        reportEvent("Token-未失效,可继续上号")
                        withContext(Dispatchers.Main) {
                            stateLiveData.postValue(ScanStartState.INSTANCE)
                        }
                        return@withContext
                    }
                    4 -> {
                        withContext(Dispatchers.Main) {
                            stateLiveData.postValue(ErrorState(result.message ?: "请求队列出错"))
                        }
                        return@withContext
                    }
                    else -> {
                        withContext(Dispatchers.Main) {
                            stateLiveData.postValue(ErrorState("当前版本不支持"))
                        }
                        return@withContext
                    }
                }
            }
        }
    }
}
