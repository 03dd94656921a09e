package com.quamedex.autologin.thirdsdk.vo

import android.os.Parcelable
import com.quamedex.autologin.cloudgame.huoshan.HuoShanVO
import com.quamedex.autologin.func.help.vo.HzHelperInfoVO
import com.quamedex.shadow.api.lib.GameInfoVO
import com.quamedex.autologin.qrscan.vo.FBProcessStepsConfigVO
import kotlinx.parcelize.Parcelize

/** The rented account's login payload that the strategies hand to the cloud, sandbox or token login. */
@Parcelize
data class AutoLoginDataVO(
    var account: String = "",
    var openId: String = "",
    var loginToken: String = ""
) : Parcelable

/**
 * How the order is to be logged in: the sub-type of its quick type, a sandbox update tip, and
 * whether the renewal tool floats over the game (1).
 */
@Parcelize
data class QuickInfoVO(
    var quickTypeSub: String? = null,
    var vboxGameUpdateTip: String? = null,
    var showHaologinTool: Int = 0,
    /** "1" or "2": the owner assists in game (GameAssistActivity) without the accelerator first. */
    var assistType: String? = null
) : Parcelable

@Parcelize
data class QuickTypeVO(
    var quickType: String = "",
    var source: String? = null
) : Parcelable

/**
 * The server's answer for an unlock code: everything startGame needs to pick a strategy, and the
 * owner's assist when the order needs it first.
 */
data class QuickLoginInfoVO(
    val gameInfo: GameInfoVO? = null,
    val helperInfo: HzHelperInfoVO? = null,
    val quickInfo: QuickInfoVO? = null,
    val quickType: QuickTypeVO? = null,
    val loginData: AutoLoginDataVO? = null,
    /** The scan float's steps and the scan's timeout, for the scan types. */
    val fbProcessSteps: FBProcessStepsConfigVO? = null,
    /** The pictures of the scan login's usage guide. */
    val guideList: ArrayList<String>? = null
)

/** The server's grant of a login: its session, and for a huoshan login how the cloud runs it. */
data class LoginGrantVO(val session: String? = null, val huoShan: HuoShanVO? = null)
