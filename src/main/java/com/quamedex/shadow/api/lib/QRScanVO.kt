package com.quamedex.shadow.api.lib

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class QRScanVO(var quickType: String = "") : Parcelable

/**
 * A scan-login request: what to scan for, and for which order.
 */
@Parcelize
data class QRScanType(val qrScanVO: QRScanVO, val gameInfoVO: GameInfoVO) : Parcelable
