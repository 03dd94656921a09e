/*
 * Holds a read-only Gson-mapped record in which the pre_download key feeds vboxPreDownload.
 */
package com.quamedex.autologin.func.tool.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * No parameter has a default, so callers must pass all four values, though each may be null.
 */
data class RentQuickHaoVO(
    @SerializedName("quick_login_cloud")
    val quickLoginCloud: String?,
    @SerializedName("quick_type")
    val quickType: String?,
    @SerializedName("game_info")
    val gameInfo: QuickGameInfoVO?,
    @SerializedName("pre_download")
    val vboxPreDownload: Int?,
) : Serializable
