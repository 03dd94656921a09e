package com.quamedex.autologin.func.tool.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 租赁中的订单，etimer 为结束时间 "yyyy-MM-dd HH:mm:ss"
 */
data class OrderInRent(
    @SerializedName(value = "etimer")
    val etimer: String? = null,
) : Serializable
