package com.quamedex.autologin.qrscan.vo

import com.google.gson.annotations.SerializedName

/**
 * Gson fills progress from either the "progress" or the "percent" key.
 */
data class StepItemVO(
    val name: String,
    @SerializedName(value = "progress", alternate = ["percent"])
    val progress: Int,
    val duration: Long
)
