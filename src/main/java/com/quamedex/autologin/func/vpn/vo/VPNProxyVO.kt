package com.quamedex.autologin.func.vpn.vo

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The accelerator request that VPNProxyActivity hands the service: the order it is for. */
@Parcelize
data class VPNProxyVO(val orderId: String = "") : Parcelable
