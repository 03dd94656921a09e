/*
 * Fills a QLTipDialog with the sandbox's update tip for the game and wires both of its buttons.
 * Confirm and cancel each record the game through their own appendVboxGameUpdateIds function, then
 * dismiss and ask for the sandbox login. Either way, acquireLogin completes the result deferred.
 */
package com.quamedex.autologin.thirdsdk

import androidx.fragment.app.FragmentActivity
import com.quamedex.autologin.core.widget.QLTipDialog
import com.quamedex.autologin.thirdsdk.vo.AutoLoginDataVO
import com.quamedex.autologin.thirdsdk.vo.QuickInfoVO
import com.quamedex.autologin.thirdsdk.vo.QuickTypeVO
import com.quamedex.shadow.api.lib.AutoLoginType
import com.quamedex.shadow.api.lib.GameInfoVO
import kotlinx.coroutines.CompletableDeferred

/**
 * The sandbox's update tip for a game, shown once: either button records the game as told and
 * goes on with the sandbox login.
 */
internal class VboxUpdateTipAction(
    private val quickInfo: QuickInfoVO,
    private val dataVO: AutoLoginDataVO,
    private val gameInfo: GameInfoVO,
    private val quickTypeVO: QuickTypeVO,
    private val result: CompletableDeferred<AutoLoginType?>,
    private val updateVaBox: String,
    private val activity: FragmentActivity,
) : (QLTipDialog) -> Unit {
    override fun invoke(dialog: QLTipDialog) {
        // An absent tip shows as an empty message.
        dialog.message = quickInfo.vboxGameUpdateTip.orEmpty()
        dialog.confirmText = "我知道了"
        dialog.cancelText = "关闭"
        dialog.onConfirm {
            appendVboxGameUpdateIdsFirst(updateVaBox, gameInfo)
            login(it)
        }
        dialog.onCancel {
            appendVboxGameUpdateIdsSecond(updateVaBox, gameInfo)
            login(it)
        }
    }

    /**
     * The dialog is dismissed before the request; the request's outcome reaches whoever awaits
     * result, not the dialog.
     */
    private fun login(dialog: QLTipDialog) {
        dialog.dismissAllowingStateLoss()
        QuamedexGameClient.autoLoginByVABox(dataVO, quickInfo, gameInfo, quickTypeVO.source.orEmpty(), result)
    }
}
