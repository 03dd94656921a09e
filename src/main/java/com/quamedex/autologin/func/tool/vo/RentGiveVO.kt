/*
 * Carries one serializable record whose snake_case property names carry no annotations.
 */
package com.quamedex.autologin.func.tool.vo

import java.io.Serializable

/**
 * Every property has a default, so the empty constructor gives nulls, zero rent and give, and
 * isChecked false.
 */
data class RentGiveVO(
    var id: String? = null,
    var hao_id: String? = null,
    var uid: String? = null,
    var rent: Int = 0,
    var give: Int = 0,
    var game_rg_id: String? = null,
    var game_id: String? = null,
    var status: String? = null,
    var add_time: String? = null,
    var add_ip: String? = null,
    var remark: String? = null,
    var isChecked: Boolean = false,
):Serializable
