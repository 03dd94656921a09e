/*
 * Moves a running login over to the cloud login named in the event's change data. It stops the VPN
 * proxy service, brings this activity to the front and suspends for 350 ms. It then picks the
 * haima or huoshan login by quick_type. A non-null login type is tracked and passed to
 * acquireResultFromOutside; an unknown type or a null result is only tracked.
 */
package com.quamedex.autologin.thirdsdk

import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.quamedex.autologin.common.tracking.EventTracker
import com.quamedex.autologin.core.strategy.QuickLoginEvent
import com.quamedex.autologin.thirdsdk.vo.AutoLoginDataVO
import com.quamedex.autologin.thirdsdk.vo.QuickInfoVO
import com.quamedex.shadow.api.lib.AutoLoginType
import com.quamedex.shadow.api.lib.GameInfoVO

import kotlinx.coroutines.delay

/**
 * 将 1.3 → 1.4 转换的真实上号逻辑。
 */
internal suspend fun realChangeTo14Login(
    fragmentActivity: FragmentActivity,
    event: QuickLoginEvent.Switch13to14,
    data: AutoLoginDataVO,
    quickInfoVO: QuickInfoVO,
    gameInfoVO: GameInfoVO
) {
    QuamedexGameClient.cancelVpnProxyService()
    // Starting the activity's own class with REORDER_TO_FRONT brings the existing instance forward
    // instead of stacking a new one.
    val intent: Intent =
        Intent(fragmentActivity, fragmentActivity.javaClass)
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
    fragmentActivity.startActivity(intent)
    delay(350L)

    // Any of these keys may be missing. A missing quick_type falls to the else branch, while a
    // missing sub or source is passed on as null.
    val quickType = event.changeData["quick_type"]
    val dest = event.changeData["quick_type_sub"]
    val source = event.changeData["source"]

    val type = when (quickType) {
        "haima" -> QuamedexGameClient.hmLogin(
            fragmentActivity, data, quickInfoVO, gameInfoVO, source, quickType, dest, false
        )

        "huoshan" -> QuamedexGameClient.hsLogin(
            fragmentActivity, data, quickInfoVO, gameInfoVO, source, quickType, dest, false
        )

        else -> null
    }

    if (type != null) {
        EventTracker.track(
            event.source,
            "" + quickType.orEmpty(), properties = gameInfoVO.toEventProperties()
        )
        QuamedexGameClient.acquireResultFromOutside(fragmentActivity, type)
    } else {
        // Reached both when quick_type is not recognised and when the chosen login returns null.
        EventTracker.track(
            event.source,
            "" + quickType.orEmpty() + "", properties = gameInfoVO.toEventProperties()
        )
    }
}
