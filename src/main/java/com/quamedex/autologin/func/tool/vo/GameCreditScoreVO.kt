/*
 * Holds credit-score label texts read by Gson.
 */
package com.quamedex.autologin.func.tool.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The alternate names let either of two JSON keys fill the same field, so both response shapes
 * parse into this class.
 */
data class GameCreditScoreVO(
    // 信用分描述
    @SerializedName(value = "cs_lab_txt", alternate = ["label_text"])
    var creditScoreLabTxt: String? = "",

    // 信用标签说明
    @SerializedName(value = "cs_lab_desc", alternate = ["label_tip_credit"])
    var creditScoreLabdesc: String? = "",

    // 信用等级描述
    @SerializedName(value = "cs_lab_desc_order")
    var creditScoreLabOrderTips: String? = ""
) : Serializable
