/*
 * Holds one Gson-mapped record, with each property tied by its annotation to a JSON key such as
 * shop_uid.
 */
package com.quamedex.autologin.func.tool.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, so a key left unset stays null, with limit at 0 and received at
 * false.
 */
data class RenderShopHbVO(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("money")
    var money: String? = null,
    @SerializedName("limit")
    var limit: Int = 0,
    @SerializedName("day")
    var day: String? = null,
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("received")
    var received: Boolean = false,
    @SerializedName("shop_uid")
    var shopUid: String? = null,
) : Serializable
