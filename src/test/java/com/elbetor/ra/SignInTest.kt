/*
 * End-to-end sign-in tests against the server that ServerSetting resolves to. authorize() plays
 * the page's redirect to get a code and state, and LoginUtil exchanges them for tokens. Results
 * arrive as broadcasts on the androidcallback action. The init block records each broadcast as
 * (tag, state, data) in a list that is safe across threads, and await polls it for the latest
 * entry with a given tag.
 */
package com.elbetor.ra

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.elbetor.ra.uikit.AppCacheUtil
import com.elbetor.ra.uikit.LoginUtil
import com.elbetor.ra.webview.WebAppInterface
import com.quamedex.autologin.StandIn
import com.quamedex.autologin.common.utils.Base64Utils
import com.quamedex.mobile.net.core.ServerSetting
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val app = StandIn.app()
    private val callbacks = CopyOnWriteArrayList<Triple<String, Int, String>>()

    init {
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A missing state reads as 0 and missing data as an empty string; a missing tag
                // throws.
                callbacks += Triple(intent.getStringExtra("tag")!!, intent.getIntExtra("state", 0), intent.getStringExtra("data") ?: "")
            }
        }, IntentFilter("com.elbetor.ra.androidcallback"), Context.RECEIVER_NOT_EXPORTED)
    }

    /** Opens the authorize address as the page does and returns the redirect's code and state. */
    private fun authorize(wxCode: String): Pair<String, String> {
        // Redirects are not followed, so the first response's Location header can be read. Its
        // query is split on & and = without URL decoding.
        val client = OkHttpClient.Builder().followRedirects(false).build()
        val url = ServerSetting.resolve(LoginUtil.GetAuthCodeUri(wxCode))
        val location = client.newCall(Request.Builder().url(url).build()).execute().use { it.header("Location")!! }
        val query = location.substringAfter('?').split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
        return query.getValue("code") to query.getValue("state")
    }

    /**
     * If no callback arrives within awaitValue's default ten seconds, the !! fails the test.
     */
    private fun await(tag: String) = StandIn.awaitValue { callbacks.lastOrNull { it.first == tag } }!!

    @Test
    fun thePageSignsInKeepsTheRefreshTokenAndRefreshes() {
        AppCacheUtil(app).SetBoolValue("LAST_AGREEMENT_KEY", true)
        StandIn.online(app)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val page = shadowOf(activity.binding.webView).getJavascriptInterface("Android") as WebAppInterface
        val (code, state) = authorize("wx-code-1")
        page.callbackLogin(code, state, "")
        val user = await(app.getString(R.string.callback_tag_login_user))
        assertEquals(1, user.second)
        // sub is expected to be "wx" followed by Base64Utils.encode_MD5 of the WeChat code.
        assertEquals("wx" + Base64Utils.encode_MD5("wx-code-1"), JSONObject(page.getUser()).getString("sub"))
        assertTrue(shadowOf(activity.binding.webView).lastEvaluatedJavascript.startsWith("window.AndroidCallback('loginUser',1,'{"))
        val firstToken = page.getToken()
        val refresh = AppCacheUtil(app).GetStringValue("refresh_token")
        assertTrue(refresh.isNotEmpty())

        // Clearing the list means the following awaits see only the refresh's callbacks. The
        // refresh must change both tokens and then report the user again.
        callbacks.clear()
        assertTrue(page.refreshToken())
        val token = await(app.getString(R.string.callback_tag_login_access_token))
        assertEquals(1, token.second)
        assertNotEquals(firstToken, LoginUtil.access_token)
        assertNotEquals(refresh, AppCacheUtil(app).GetStringValue("refresh_token"))
        assertEquals(1, await(app.getString(R.string.callback_tag_login_user)).second)
    }

    @Test
    fun aRedirectWithoutItsPendingStateIsIgnored() {
        val (code, state) = authorize("wx-code-2")
        // The first state has an extra character and matches nothing pending. The second is valid,
        // and the third reuses a state that was already consumed. Exactly one authorization_code
        // callback may result.
        LoginUtil.GetToken(code, state + "x", "", app)
        LoginUtil.GetToken(code, state, "", app)
        LoginUtil.GetToken(code, state, "", app)
        await(app.getString(R.string.callback_tag_login_user))
        // Idling lets late callbacks land before they are counted.
        ShadowLooper.idleMainLooper()
        assertEquals(1, callbacks.count { it.first == app.getString(R.string.callback_tag_login_authorization_code) })
    }

    @Test
    fun aRefusedCodeOrRefreshReportsAnEmptyToken() {
        val (_, state) = authorize("wx-code-3")
        // A code the server never issued still carries a valid state, yet gives state -1 with the
        // empty-token text. An unknown refresh token fails the same way under its own tag.
        LoginUtil.GetToken("not-issued", state, "", app)
        val exchange = await(app.getString(R.string.callback_tag_login_authorization_code))
        assertEquals(-1, exchange.second)
        assertEquals(app.getString(R.string.errcode_auth_token_isempty_result), exchange.third)

        LoginUtil.RefreshToken(app, "not-issued")
        val refresh = await(app.getString(R.string.callback_tag_login_refresh_token))
        assertEquals(-1, refresh.second)
        assertEquals(app.getString(R.string.errcode_auth_token_isempty_result), refresh.third)
    }
}
