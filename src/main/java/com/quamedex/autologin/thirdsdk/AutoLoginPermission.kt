package com.quamedex.autologin.thirdsdk

import androidx.fragment.app.FragmentActivity
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.ext.showToast
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.utils.permission.PermissionHelper
import com.quamedex.autologin.core.widget.QLTipDialog
import com.quamedex.autologin.thirdsdk.vo.AutoLoginDataVO
import com.quamedex.autologin.thirdsdk.vo.QuickInfoVO
import com.quamedex.autologin.thirdsdk.vo.QuickTypeVO
import com.quamedex.shadow.api.lib.AutoLoginType
import com.quamedex.shadow.api.lib.GameInfoVO
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun QuamedexGameClient.autoLoginPermission(
    activity: FragmentActivity,
    quickInfo: QuickInfoVO,
    quickType: String,
    gameInfo: GameInfoVO,
    dataVO: AutoLoginDataVO,
    quickTypeVO: QuickTypeVO,
    result: CompletableDeferred<AutoLoginType?>
) {
    if (QuamedexGameCore.instance.ensurePermission(
            activity.supportFragmentManager,
            QuamedexGameCore.PERMISSION_VABOX,
            "请授权应用使用${PermissionHelper.wrapPermissionNames(activity, QuamedexGameCore.PERMISSION_VABOX.toList())}，以获取完整的游戏体验。",
        )
    ) {
        when (quickInfo.quickTypeSub) { // 快速类型子方式
            // 模拟器方式
            "simulation" -> {
                AppLogger.i("[${quickType}")
                AppLogger.e("暂时不支持此上号方式 [${quickType}]")
                showToast("没有可用的快速上号方式，请返回APP及时撤单，租用其他账号游玩[7]")
                withContext(Dispatchers.Main) {
                    mCallback.invoke(
                        QLProtocol.SimulationFallbackResult(
                            hostAppInfo,
                            QuamedexGameCore.instance.qlCache.mobileCloudUserVO
                        )
                    )
                }
                // 结果已交给回调，等待的上号流程就此结束
                result.cancel()
            }

            else -> {
                AppLogger.i("[${quickType}")
                // 获取需要更新VaBox的gameId
                val updateVaBox = QuamedexGameCore.instance.qlCache.vboxGameUpdateIds
                if (quickInfo.vboxGameUpdateTip.orEmpty().isNotEmpty() && !updateVaBox.split(",").contains(gameInfo.gameId)) {
                    // 提示用户更新VaBox
                    val tipDialog =
                        QLTipDialog.generate(activity, VboxUpdateTipAction(quickInfo, dataVO, gameInfo, quickTypeVO, result, updateVaBox, activity))
                    tipDialog.showNow(activity.supportFragmentManager, "")
                } else {
                    autoLoginByVABox(dataVO, quickInfo, gameInfo, quickTypeVO.source.orEmpty(), result)
                }
            }
        }
    } else {
        result.complete(null)
    }
}
