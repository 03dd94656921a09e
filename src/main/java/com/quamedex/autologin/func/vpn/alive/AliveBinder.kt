package com.quamedex.autologin.func.vpn.alive

import android.os.Binder

/** What binding to VpnAliveService gives: the service itself. */
internal class AliveBinder(val service: VpnAliveService) : Binder()
