package com.quamedex.shadow.api.lib

import android.os.Parcelable
import com.quamedex.autologin.cloudgame.huoshan.HuoShanVO
import kotlinx.parcelize.Parcelize

/**
 * What a login strategy obtained: the way the game is entered (the 1.3 token, the haima or
 * huoshan cloud, the vbox sandbox, the WeChat login after the owner's face check) and the session
 * the server granted for it, with how the huoshan cloud runs it.
 */
@Parcelize
data class AutoLoginType(
    val way: String,
    val orderId: String,
    val gamePkg: String,
    val quickTypeSub: String,
    val session: String,
    val huoShan: HuoShanVO? = null
) : Parcelable {
    companion object {
        const val WAY_TOKEN = "token"
        const val WAY_HAIMA = "haima"
        const val WAY_HUOSHAN = "huoshan"
        const val WAY_VBOX = "vbox"
        const val WAY_WX = "wx"
    }
}
