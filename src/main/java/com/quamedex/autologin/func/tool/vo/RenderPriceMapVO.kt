package com.quamedex.autologin.func.tool.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 套餐价格：时长、价格、续租类型
 */
data class RenderPriceMapVO(
    @SerializedName(value = "time")
    val time: Int = 0,
    @SerializedName(value = "money")
    val money: Float? = null,
    @SerializedName(value = "type")
    val type: Int = 0,
) : Serializable
