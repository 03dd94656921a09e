package com.elbetor.ra

import com.quamedex.autologin.StandIn
import com.taobao.sophix.SophixApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app under Robolectric with the server stand-in running and prints what it shows.
 * Run it with the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = StandIn.app()
        println("server stand-in: ${System.getProperty("quamedex.server")}")
        println("application: ${app.javaClass.name}, started entry: ${(app as SophixApplication).realApplication?.javaClass?.name}")
    }
}
