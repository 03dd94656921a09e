package com.quamedex.shadow.api.lib

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The calling app and the unlock code of the order it starts.
 */
@Parcelize
data class ThirdPkgInfo(
    var pkgSecret: String = "",
    var pkgName: String = "",
    var pkgSign: String = "",
    var unlockCode: String = ""
) : Parcelable
