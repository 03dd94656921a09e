/*
 * Serializable holder for a record id and prize fields, all kept as strings that default to empty
 * text.
 */
package com.quamedex.autologin.func.tool.vo

import java.io.Serializable

data class ShareInfoDetailData(
    var recordId: String = "",
    var prize_name: String = "",
    var prize_num: String = "",
    var prize_image: String = "",
    var prize_type: String = "",
    var prize_remark: String = "",
    var prize_worth: String = "",
    var prize_min_worth: String = "",
    var prize_max_worth: String = ""
) : Serializable
