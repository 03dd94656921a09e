package com.quamedex.autologin.qrscan.ui

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.quamedex.autologin.StandIn
import com.quamedex.autologin.core.strategy.QuickType
import com.quamedex.shadow.api.lib.GameInfoVO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The token re-bind of a scan order: an expired token passes a captcha, then holds again. */
@RunWith(RobolectricTestRunner::class)
class AccountRebindTest {
    @Test
    fun anExpiredTokenIsVerifiedThroughTheCaptchaAndThenHolds() {
        val home = StandIn.home()
        val vm = AccountRebindVM().apply {
            gameInfo = GameInfoVO(orderId = "9002", unlockCode = "UC1002")
            openScene = QuickType.toTrackingScreen("1.3-scan")
            orderLogin = "login-9002"
            source = "app"
        }
        vm.loopCheckVerificationExpired(10)
        val verify = StandIn.awaitValue { vm.stateLiveData.value as? VerifyState }!!
        assertTrue(verify.url!!.endsWith("verify?order=9002"))

        val captcha = VerificationDialogFragment.newInstance(verify.url!!)
        captcha.onDismissCallback = { vm.reportTicket(it.url!!) }
        captcha.showNow(home.supportFragmentManager, "qs_verify")
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("jsbridge://CAPTCHA/onVerifyCAPTCHA?data=%7B%22ticket%22%3A%22t-9002%22%7D")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        CaptchaWebViewClient2(captcha).shouldInterceptRequest(WebView(home), request)
        assertEquals(ScanResultState.INSTANCE, StandIn.awaitValue(8_000) { vm.stateLiveData.value as? ScanResultState })

        vm.loopCheckVerificationExpired(10)
        assertEquals(ScanStartState.INSTANCE, StandIn.awaitValue { vm.stateLiveData.value as? ScanStartState })
    }
}
