package com.quamedex.autologin.cloudgame.haima

/** The time that signed requests carry: now, in units of unitMillis (1000: seconds). */
object HaimaTimeStamp {
    fun timeStamp(unitMillis: Long): String = (System.currentTimeMillis() / unitMillis).toString()
}
