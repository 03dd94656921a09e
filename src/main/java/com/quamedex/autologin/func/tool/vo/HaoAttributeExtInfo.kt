/*
 * Holds extended attribute data as a Serializable object whose fields are all nullable and have
 * defaults.
 */
package com.quamedex.autologin.func.tool.vo

import java.io.Serializable

data class HaoAttributeExtInfo(
    ///H号权益扩展数据
    val h_auth_eq: Int?=0,
    val h_auth_eq_up_time: String?=null,
    val h_auth_eq_up_time_day: String?=null,
    var h_credit_dj : Int?=0,
    var h_yx_num : Int?=0,
    var id : Int?=0
) : Serializable
