/*
 * A ViewState whose only value is a nullable closeFloatWindow flag, so null, true and false are
 * three distinct states.
 */
package com.quamedex.autologin.func.tool.vm

data class ReletError(
    val closeFloatWindow: Boolean?
) : ViewState()
