/*
 * Prints a first start step by step instead of asserting anything. It shows the application class
 * and its real application, and the launcher handing off to the splash screen. It then prints
 * every non-empty text on the splash and the screen the accept button opens. Last come the web
 * view's address or offline page, its bridge and the latest toast. StandIn.online is called only
 * after the splash, so the agreement screen comes first just as on a fresh install.
 */
package com.elbetor.ra

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.quamedex.autologin.StandIn
import com.taobao.sophix.SophixApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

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
        // The cast assumes the test application is a SophixApplication; a null realApplication
        // prints as null.
        println("application: ${app.javaClass.name}, started entry: ${(app as SophixApplication).realApplication?.javaClass?.name}")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val splashIntent = shadowOf(main).nextStartedActivity
        println("launcher ${main.javaClass.simpleName} finished: ${main.isFinishing}, opened ${splashIntent.component?.shortClassName}")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, splashIntent).setup().get()
        println("screen ${splash.javaClass.simpleName}:")
        printTexts(splash.window.decorView, "  ")
        splash.findViewById<Button>(R.id.btnAccept).performClick()
        val next = shadowOf(splash).nextStartedActivity
        println("tapped \"${splash.getString(R.string.splash_agree_button_text)}\" -> ${next.component?.shortClassName}")
        StandIn.online(app)
        val home = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val web = shadowOf(home.binding.webView)
        // When no address was loaded, the offline page's HTML is printed instead.
        println("screen ${home.javaClass.simpleName}: web view at ${web.lastLoadedUrl ?: "(offline page) " + web.lastLoadData?.data}")
        println("  JavaScript bridge: ${web.getJavascriptInterface("Android")?.javaClass?.simpleName}")
        ShadowToast.getLatestToast()?.let { println("  toast: ${ShadowToast.getTextOfLatestToast()}") }
    }

    private fun printTexts(view: View, indent: String) {
        if (view is TextView && view.text.isNotEmpty()) println("$indent${view.javaClass.simpleName}: ${view.text}")
        // Walks the view tree depth-first with the same indent at every level.
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), indent)
    }
}
