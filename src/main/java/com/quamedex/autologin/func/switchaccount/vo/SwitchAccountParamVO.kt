/*
 * Parcelable switch parameters, read from the "paramVO" Bundle key; every field is nullable.
 */
package com.quamedex.autologin.func.switchaccount.vo

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SwitchAccountParamVO constructor(
    val queueId: String?,
    val flowId: String?,
    val changeOrderRemark: String? = ""
) : Parcelable
