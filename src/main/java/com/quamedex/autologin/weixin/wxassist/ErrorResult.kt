/*
 * A WxAssistBase variant holding an error code, message and optional cause.
 */
package com.quamedex.autologin.weixin.wxassist

data class ErrorResult(val code: String, val msg: String, val e: Throwable? = null) :
    WxAssistBase() {

    override fun toString(): String = "Error(code=$code, msg=$msg, e=$e)"
}
