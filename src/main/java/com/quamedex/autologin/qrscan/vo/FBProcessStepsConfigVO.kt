package com.quamedex.autologin.qrscan.vo

/**
 * Both step lists are nullable, so callers must handle absent lists.
 */
data class FBProcessStepsConfigVO(
    val steps: List<StepItemVO>?,
    val extras: List<StepItemVO>?,
    val timeout: Long
)
