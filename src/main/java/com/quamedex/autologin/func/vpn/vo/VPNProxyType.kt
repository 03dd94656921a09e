package com.quamedex.autologin.func.vpn.vo

import com.quamedex.shadow.api.lib.GameInfoVO

/** The order that the VPN accelerator serves, kept in QLCache between runs. */
data class VPNProxyType(val gameInfoVO: GameInfoVO)
