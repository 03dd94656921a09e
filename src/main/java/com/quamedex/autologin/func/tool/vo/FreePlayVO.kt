/*
 * Holds the free-play state Gson reads from a response. Fields marked with SerializedName take the
 * key given there. The other fields are matched by their own property names, so renaming one of
 * them changes which JSON key fills it.
 */
package com.quamedex.autologin.func.tool.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so this class also gets a no-argument constructor, and Gson can
 * fill only the keys present, leaving the rest empty or zero.
 */
data class FreePlayVO(
    @SerializedName(value = "free_play_status")
    var freePlayStutus: Int = 0,
    var code_word: String = "",
    var share_title: String = "",
    var share_description: String = "",
    var share_url: String = "",
    var share_status: String = "",
    var button_status: String = "",
    var user_data: FreePlayUserData? = null,
    var time: String = "",
    @SerializedName(value = "card_id")
    var card_id: String = "",

    //    是否游戏会员
    @SerializedName(value = "is_vip")
    var is_vip: String = "",

    @SerializedName(value = "is_new")
    var isNew: String = "",

    var is_max: String = "",
    @SerializedName(value = "differ_num")
    var differ_num: String = ""
) : Serializable
