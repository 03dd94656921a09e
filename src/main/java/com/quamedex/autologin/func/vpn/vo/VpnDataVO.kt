package com.quamedex.autologin.func.vpn.vo

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The accelerator the server assigned to the order. */
@Parcelize
data class VpnDataVO(
    val host: String? = null,
    val port: String? = null,
    val pwd: String? = null,
    val acl_url: String? = null,
    val remote_dns: String? = null,
    var packages: String? = null,
    /** "1" tunnels every app, anything else only the listed ones. */
    val alluse: String? = null,
    val vpn_zz_info: VpnZzInfoVO? = null,
) : Parcelable {
    val finalHost: String
        get() = host.orEmpty()
}

/** The relay of scan and vmos orders. */
@Parcelize
data class VpnZzInfoVO(
    val ip: String? = null,
    val port: String? = null,
    val password: String? = null,
    val encodeType: String? = null,
    val remote_dns: String? = null,
) : Parcelable
