package com.quamedex.autologin.func.switchaccount

/** Where the one-click account switch stands. */
open class SwitchOrderStatus

/** The offer to switch, before the user answers. */
object SwitchInitState : SwitchOrderStatus()

/** The dialog has nothing to show: it closes. */
object SwitchDismissState : SwitchOrderStatus()

/** The switch was accepted by the server and is running. */
class SwitchSuccessState : SwitchOrderStatus()

/** The switch produced a new order, to log in with its unlock code. */
data class ReplaceOrderStatus(val orderId: String, val unlockCode: String) : SwitchOrderStatus()

/** The end of a switch flow that has nothing left to open. */
object LaunchShqDone : () -> Unit {
    override fun invoke() = com.quamedex.autologin.common.ext.AppLogger.d("换号: 无法打开上号器")
}

object LookMoreAccountsDone : () -> Unit {
    override fun invoke() = com.quamedex.autologin.common.ext.AppLogger.d("换号: 无法打开租号大厅")
}
