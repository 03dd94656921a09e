/*
 * Closed set of quick-login events: one stateless signal that an account switch failed, and two
 * switches that each carry a source and a string map of changed data, all Serializable.
 */
package com.quamedex.autologin.core.strategy

import java.io.Serializable

sealed class QuickLoginEvent: Serializable {

    //切换账号失败
    object SwitchAccountFailToFront : QuickLoginEvent(), Serializable

    //切换1.3账号 退出1.3，登录1.4
    data class Switch13to14(val source: String, val changeData: Map<String, String>) :
        QuickLoginEvent(), Serializable

    //切换2.4账号 退出2.4，登录 1.3或者2.3
    data class Switch24to13Or23(val source: String, val changeData: Map<String, String>) :
        QuickLoginEvent(), Serializable
}
