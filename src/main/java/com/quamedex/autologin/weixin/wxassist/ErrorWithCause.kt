/*
 * The same error fields as ErrorResult, but as a WxAssistState; toString still prints Error(...).
 */
package com.quamedex.autologin.weixin.wxassist

data class ErrorWithCause(val code: String, val msg: String, val e: Throwable? = null) :
    WxAssistState() {

    override fun toString(): String = "Error(code=$code, msg=$msg, e=$e)"
}
