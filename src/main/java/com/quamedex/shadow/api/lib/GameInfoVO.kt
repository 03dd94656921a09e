package com.quamedex.shadow.api.lib

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The rented order's game as the server describes it; qlSupportType is filled by the login flow.
 */
@Parcelize
data class GameInfoVO(
    var gameId: String = "",
    var gameName: String = "",
    var gamePkg: String = "",
    var orderId: String = "",
    var unlockCode: String = "",
    var hid: String = "",
    var quickType: String = "",
    var quickTypeSub: String = "",
    var jkxUserId: String = "",
    var qlSupportType: String? = null
) : Parcelable {
    fun toEventProperties(): Map<String, Any?> = mapOf(
        "game_id" to gameId,
        "game_name" to gameName,
        "order_id" to orderId,
        "unlock_code" to unlockCode,
        "quick_type" to quickType,
        "quick_type_sub" to quickTypeSub,
        "support_type" to qlSupportType
    )
}
