package com.quamedex.shadow.api.lib

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The app that hosts the SDK, sent with every request.
 */
@Parcelize
data class HostAppInfo(
    var appId: String = "",
    var appVersionCode: String = "",
    var quickVersion: String = "",
    var androidOAId: String? = null,
    var smid: String? = null,
    var did: String? = null
) : Parcelable
