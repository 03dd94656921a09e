package com.quamedex.autologin.thirdsdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.ext.launchCoroutine
import com.quamedex.autologin.common.utils.Base64Utils
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.arch.QLApiResponse
import com.quamedex.autologin.thirdsdk.vo.HsTosData
import com.quamedex.shadow.api.lib.GameInfoVO
import com.google.gson.reflect.TypeToken
import com.volcengine.tos.TOSV2ClientBuilder
import com.volcengine.tos.model.`object`.PutObjectBasicInput
import com.volcengine.tos.model.`object`.PutObjectFromFileInput
import kotlinx.coroutines.Dispatchers
import java.io.File

/**
 * 截图信息上传
 */
class PicUploadReceiver(
    private val activity: FragmentActivity,
    private val gameInfo: GameInfoVO,
    private val unlockCode: String,
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        AppLogger.i("收到 picUploadReceiver 广播")
        val path = intent?.getStringExtra("path")
        val isAudit = intent?.getBooleanExtra("is_audit", false)
        if (path != null) {
            activity.lifecycleScope.launchCoroutine( Dispatchers.IO ) {
                val timestamp = (System.currentTimeMillis() / 1000).toString()
                val response =  PartyApi.service.getTosStsToken(
                    "${QuamedexGameCore.instance.hsTosDomain}/web/securityDefense/getTosStsToken",
                    mutableMapOf<String, Any>().also {
                        it["order_id"] = gameInfo.orderId
                    },
                    mutableMapOf<String, Any>().also {
                        it["auth-uncode"] = unlockCode
                        it["auth-timestamp"] = timestamp
                        it["auth-signature"] = Base64Utils.encode_MD5("loginsoftware${timestamp}${unlockCode}")
                    }
                )
                val body = response.body().toString()
                val tokenResult: QLApiResponse<HsTosData> =
                    QLApiResponse.parseStringByGson(body, object : TypeToken<QLApiResponse<HsTosData>>() {}.type)

                if (tokenResult.status == 10000 && tokenResult.data != null) {
                    val tosData = QuamedexGameCore.instance.gson.fromJson(QuamedexGameCore.instance.toJson(tokenResult.data), HsTosData::class.java)
                    val tosV2Client =
                        TOSV2ClientBuilder().build(
                            tosData.region,
                            tosData.endpoint,
                            tosData.accessKey,
                            tosData.secretAccessKey,
                            tosData.sessionToken
                        )

                    val objectKey = tosData.uploadPath + File(path).name + ".jpeg"
                    // 上传文件的基础信息
                    val basicInput = PutObjectBasicInput()
                        .setBucket(tosData.bucketName)
                        .setKey(objectKey)
                    // 通过文件来上传
                    val input = PutObjectFromFileInput().setPutObjectBasicInput(basicInput)
                        .setFilePath(path)

                    val output = tosV2Client.putObjectFromFile(input)
                    AppLogger.i("${output?.etag} ")
                    File(path).delete()
                    val reportResponse = PartyApi.service.reportOrderImg(
                        "${QuamedexGameCore.instance.hsTosDomain}/web/securityDefense/reportOrderImg",
                        mutableMapOf<String, Any>().also {
                            it["order_id"] = gameInfo.orderId
                            it["" ] = gameInfo.gameId
                            it["is_audit"] = if (isAudit == true) 1 else 0
                            it["img_list"] = objectKey
                        },
                        mutableMapOf<String, Any>().also {
                            it["auth-uncode"] = unlockCode
                            it["auth-timestamp"] = timestamp
                            it["auth-signature"] = Base64Utils.encode_MD5("loginsoftware${timestamp}${unlockCode}")
                        }
                    )
                    AppLogger.i("上报截图结果成功")
                } else {
                    AppLogger.e("${tokenResult.message} ")
                    File(path).delete()
                }
            }
        }
    }
}
