/*
 * Gson-mapped record in which SerializedName decouples each Kotlin property name from its JSON
 * key. A property can be renamed without changing the JSON, but editing an annotation value
 * changes which key is read and written.
 */
package com.quamedex.autologin.func.tool.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor that Gson can use,
 * and f stays 0 when its key is absent.
 */
data class AppraiseVO(
    @SerializedName("id")
    var idX: String? = null,
    @SerializedName("did")
    var did: String? = null,
    @SerializedName("t")
    var t: String? = null,
    @SerializedName("n")
    var n: String? = null,
    @SerializedName("f")
    var f: Int = 0,
    @SerializedName("userid")
    var userid: String? = null,
    @SerializedName("game_id")
    var gameId: String? = null,
    @SerializedName("pn")
    var pnX: String? = null,
    @SerializedName("head_img")
    var headImg: String? = null
) :
    Serializable {
    /**
     * Prints the Kotlin names idX and pnX, not the JSON keys id and pn.
     */
    override fun toString(): String {
        return StringBuilder("AppraiseVO(idX=").append(idX)
            .append(", did=").append(did)
            .append(", t=").append(t)
            .append(", n=").append(n)
            .append(", f=").append(f)
            .append(", userid=").append(userid)
            .append(", gameId=").append(gameId)
            .append(", pnX=").append(pnX)
            .append(", headImg=").append(headImg)
            .append(')').toString()
    }
}
