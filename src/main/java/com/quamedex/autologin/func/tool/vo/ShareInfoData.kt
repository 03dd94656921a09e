/*
 * Wraps the send_prize list in a serializable holder.
 */
package com.quamedex.autologin.func.tool.vo

import java.io.Serializable

/**
 * The list defaults to null, not empty.
 */
data class ShareInfoData(
        var send_prize: List<ShareInfoDetailData>? = null ):Serializable
