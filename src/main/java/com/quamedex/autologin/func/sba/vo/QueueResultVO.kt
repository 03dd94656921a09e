package com.quamedex.autologin.func.sba.vo

/** The backup server's login queue: where the order stands in it. */
data class QueueResultVO(val position: Int = 0, val status: Int = 0)
