/*
 * Tests the re-bind of a scan order whose token the server marks as expired. The expiry check
 * moves the view model to VerifyState, which carries a captcha URL. The test fetches the captcha
 * page over HTTP, pulls out the bridge link its button would call, and hands that link to a
 * WebView client as a request. The direct test wires the captcha fragment to the view model
 * itself. The dialog test drives the captcha shown in a window and waits for the dialog's final
 * state.
 */
package com.quamedex.autologin.qrscan.ui

import android.net.Uri
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import com.quamedex.autologin.StandIn
import com.quamedex.autologin.core.strategy.QuickStrategy
import com.quamedex.autologin.thirdsdk.R
import com.quamedex.mobile.net.core.ServerSetting
import com.quamedex.shadow.api.lib.GameInfoVO
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The captcha page at url, solved: its button's bridge call with the ticket the page issued. */
private fun captchaRequest(url: String) =
    bridgeCall(Regex("jsbridge://[^']+").find(OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() })!!.value)

/** A bridge call of the page, as the WebView hands it to its client. */
private fun bridgeCall(call: String) = object : WebResourceRequest {
    // The clients under test only need the URL; the other members return fixed values.
    override fun getUrl() = Uri.parse(call)
    override fun isForMainFrame() = false
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/** The token re-bind of a scan order: an expired token passes a captcha, then holds again. */
@RunWith(RobolectricTestRunner::class)
class AccountRebindTest {
    /** The re-bind of order 9002, whose token the server holds as expired. */
    private fun expiredOrder(scene: String): AccountRebindVM {
        // The order is marked expired on the server before each test, so the first check must lead
        // to verification.
        StandIn.server.order("UC1002").getAsJsonObject("rebind").addProperty("expired", true)
        return AccountRebindVM().apply {
            gameInfo = GameInfoVO(orderId = "9002", unlockCode = "UC1002")
            openScene = QuickStrategy.toTrackingScreen(scene)
            orderLogin = "login-9002"
            source = "app"
        }
    }

    @Test
    fun anExpiredTokenIsVerifiedThroughTheCaptchaAndThenHolds() {
        val home = StandIn.home()
        val vm = expiredOrder("1.3-scan")
        vm.loopCheckVerificationExpired(10)
        val verify = StandIn.awaitValue { vm.stateLiveData.value as? VerifyState }!!
        // The verify URL names order 9002.
        assertTrue(verify.url!!.endsWith("verify?order=9002"))

        val captcha = VerificationDialogFragment.newInstance(verify.url!!)
        // When the captcha closes, its URL is reported as the ticket, which must move the view
        // model to ScanResultState.
        captcha.onDismissCallback = { vm.reportTicket(it.url!!) }
        captcha.showNow(home.supportFragmentManager, "qs_verify")
        val page = captcha.requireView().findViewById<WebView>(R.id.web)
        // The captcha WebView must refuse mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.settings.mixedContentMode)
        // Intercepting the bridge link of the solved page is what ends the captcha with a ticket.
        VerificationWebViewClient(captcha).shouldInterceptRequest(WebView(home), captchaRequest(ServerSetting.resolve(verify.url!!)))
        assertEquals(ScanResultState.INSTANCE, StandIn.awaitValue(8_000) { vm.stateLiveData.value as? ScanResultState })

        // Once the ticket is accepted, a second check must go straight to ScanStartState.
        vm.loopCheckVerificationExpired(10)
        assertEquals(ScanStartState.INSTANCE, StandIn.awaitValue { vm.stateLiveData.value as? ScanStartState })
    }

    @Test
    fun theRebindWindowShowsTheCaptchaPageAndEndsWithTheScanStart() {
        val home = StandIn.home()
        val vm = expiredOrder("2.3-scan")
        var end: ScanState? = null
        // The dialog reports its last state through this callback.
        AccountRebindDialog(home, vm) { end = it }.show()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(home.application.getSystemService(WindowManager::class.java))
        val web = StandIn.awaitValue {
            windows.views.firstNotNullOfOrNull { it.findViewById<View>(R.id.web_container)?.findViewById<WebView>(R.id.web_view) }
                ?.takeIf { shadowOf(it).lastLoadedUrl?.endsWith("verify?order=9002") == true }
        }!!
        // a bridge call that carries no result changes nothing
        shadowOf(web).webViewClient.shouldInterceptRequest(web, bridgeCall("jsbridge://CAPTCHA/onVerifyCAPTCHA?ret=2"))
        // Passing the solved page's bridge link must end the dialog with ScanStartState and remove
        // its window.
        shadowOf(web).webViewClient.shouldInterceptRequest(web, captchaRequest(shadowOf(web).lastLoadedUrl))
        assertEquals(ScanStartState.INSTANCE, StandIn.awaitValue(15_000) { end })
        assertTrue(windows.views.none { it.findViewById<View>(R.id.web_container) != null })
    }
}
