/*
 * Logs and tracks a switch of the in-game owner-assistance flow to the 1.4 cloud game, then sends
 * QuickLoginEvent.Switch13to14 with vm.quickParams through QuickLoginProtocol.
 */
package com.quamedex.autologin.func.help.ingame

import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.tracking.EventTracker
import com.quamedex.autologin.core.strategy.QuickLoginEvent
import com.quamedex.autologin.core.strategy.QuickLoginProtocol

internal class SwitchTo14Lambda(private val vm: GameAssistVM) {
    fun invoke() {
        // A missing or null entry becomes an empty string for the log and tracking text; a value
        // that is not a String makes the cast throw.
        val quickType = vm.quickParams["quick_type"] as String? ?: ""
        val quickTypeSub = vm.quickParams["quick_type_sub"] as String? ?: ""
        AppLogger.t("ohelper")
            .d("切1.4 切换方式: quickType=$quickType,quickTypeSub=$quickTypeSub")
        EventTracker.track(
            "号主协助",
            "(游戏内)转1.4云游戏",
            "切换方式: quickType=$quickType,quickTypeSub=$quickTypeSub",
            properties = vm.currentProxyType()?.gameInfoVO?.toEventProperties()
        )
        QuickLoginProtocol.sendQuickLoginEvent(
            QuickLoginEvent.Switch13to14(
                "(游戏内)号主协助",
                vm.quickParams
            )
        )
    }
}
