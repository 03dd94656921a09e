package com.quamedex.autologin.cloudgame.huoshan.vo

/** Where a cloud screenshot goes: the upload key and token, and the channel to report it under. */
data class HsFileUploadToken(
    val channel: String? = null,
    val resource_key: String? = null,
    val upload_token: String? = null,
)
