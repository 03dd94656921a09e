/*
 * Carries helper status and authentication settings read from JSON, each property bound to its
 * JSON key through Gson's SerializedName, and tells whether the child auth type means local login.
 */
package com.quamedex.autologin.func.help.vo

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only the first five properties default to null when built in Kotlin; every other argument must
 * be passed explicitly.
 */
data class OrderHelperStatusVO(
    @SerializedName("helper_status") val helperStatus: Int? = null,
    @SerializedName("helper_pre_wait_ms") val helperPreWaitMS: Int? = null,
    @SerializedName("helper_no_show_time") val helperNoShowTime: Int? = null,
    @SerializedName("helper_conf_no_show") val helperConfigNoShow: Int? = null,
    @SerializedName("auth_type") val authType: Int? = null,
    @SerializedName("helper_pre_wait_text") val preWaitTexts: ArrayList<String>?,
    @SerializedName("trans_switch") val trans_switch: Int,
    @SerializedName("auth_lock") val authLock: String?,
    @SerializedName("auth_lock_msg") val authLockMsg: String?,
    @SerializedName("auth_child_type") var authChildType: String?,
    @SerializedName("credential") var credential: String?,
    @SerializedName("request_no") var requestNo: String?,
    // 图片验证码地址
    @SerializedName("auth_captcha_url") var authCaptchaUrl: String?,
    @SerializedName("client_timeout") var clientTimeout: String?,
    @SerializedName("client_lock_time") var clientLockTime: String?,
    @SerializedName("client_lock_msg") var clientLockMsg: List<String>?
): Serializable {
    /**
     * 是否使用本地登录
     */
    fun isLocal():Boolean{
        // TextUtils.equals gives false for a null authChildType, so only the exact string "2"
        // returns true; "02" or " 2" return false.
        return TextUtils.equals(authChildType, "2")
    }
}
