package com.quamedex.autologin

import android.app.Application
import com.quamedex.standin.StandInServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** The server stand-in, one for the test JVM, and a wait that keeps the main looper running. */
object StandIn {
    val server: StandInServer by lazy { StandInServer("stubs/orders.json").also { it.start() } }

    fun app(): Application {
        server
        return RuntimeEnvironment.getApplication()
    }

    fun <T> awaitValue(timeoutMs: Long = 10_000, read: () -> T?): T? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            read()?.let { return it }
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        return read()
    }
}
