package com.quamedex.autologin.func.help.vo

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * How the order's owner assists the login: helperBtn 1 applies for the owner's help first, and a
 * captcha page, when given, is passed before the status is asked for.
 */
@Parcelize
data class HzHelperInfoVO(
    val helperBtn: Int? = null,
    val auth_captcha_url: String? = null,
) : Parcelable
