/*
 * The success variant of WxAssistBase, wrapping an OrderHelperStatusVO; toString prints it as
 * Ok(helperInfo=...).
 */
package com.quamedex.autologin.weixin.wxassist

import com.quamedex.autologin.func.help.vo.OrderHelperStatusVO

data class OkResult(val helperInfo: OrderHelperStatusVO) : WxAssistBase() {

    override fun toString(): String = "Ok(helperInfo=$helperInfo)"
}
