/*
 * Serializable user record with uid, userid and invite_code, each defaulting to an empty string,
 * plus a readable toString.
 */
package com.quamedex.autologin.func.tool.vo

import java.io.Serializable

//免租玩用户信息
data class FreePlayUserData(
    var uid: String = "",
    var userid: String = "",
    var invite_code: String = ""
) : Serializable {
    override fun toString(): String {
        return StringBuilder("FreePlayUserData(uid=").append(uid)
            .append(", userid=").append(userid)
            .append(", invite_code=").append(invite_code)
            .append(')').toString()
    }
}
