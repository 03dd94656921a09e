package com.quamedex.autologin.cloudgame.huoshan

import android.content.Intent
import android.os.Parcelable
import com.quamedex.shadow.api.lib.GameInfoVO
import kotlinx.parcelize.Parcelize

/** The huoshan cloud game of an order: the order, and how the cloud runs it. */
data class GameState(val gameInfoVO: GameInfoVO, val huoShanVO: HuoShanVO)

/**
 * The cloud session: a "player" plays the order, a "host" opens the account for playTime seconds;
 * offline orders keep running offlineTimeOut seconds after the order ends. The huoshan login's grant
 * carries it; the screen adds the sub-type and the session.
 */
@Parcelize
data class HuoShanVO(
    val quickTypeSub: String? = null,
    val userId: String? = null,
    val cloudDeviceInfo: String? = null,
    val userType: String = "player",
    val playTime: Int = 0,
    val isOffline: Boolean = false,
    val offlineTimeOut: Int = 0,
) : Parcelable

/** The cloud's round: its ids, and status "1" while a match is being played. */
data class HuoShanRoundInfo(
    val accountOpenId: String? = null,
    val openId: String? = null,
    val reservedId: String? = null,
    val roundId: String? = null,
    val deviceId: String? = null,
    val status: String? = null,
)

/** The cloud screen closes with data as its result ("url", "status", "cloud_data", or "reason"). */
class ExitEvent(val data: Intent)
