/*
 * Robolectric tests that drive the app from the launcher through the agreement screen into
 * MainActivity, then exercise its web view. They cover the site loading online and offline, the
 * update prompt and installer hand-off, the JavaScript bridge registered as Android, the file
 * chooser, refusals, and a WeChat code reaching the authorize page. Most tests start from home(),
 * which stores the agreement as accepted so MainActivity stays open. Asynchronous results are
 * polled through StandIn.awaitValue, which keeps the main looper running while it waits.
 */
package com.elbetor.ra

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.widget.Button
import com.elbetor.ra.uikit.AppCacheUtil
import com.elbetor.ra.uikit.LogUtil
import com.elbetor.ra.webview.WebAppInterface
import com.elbetor.ra.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.quamedex.autologin.StandIn
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = StandIn.app()

    /**
     * With online false, StandIn.online is skipped, so no network with internet capability is set
     * and the app shows its offline page.
     */
    private fun home(online: Boolean = true): MainActivity {
        AppCacheUtil(app).SetBoolValue("LAST_AGREEMENT_KEY", true)
        if (online) StandIn.online(app)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * The cast fails if the object registered under Android is not a WebAppInterface.
     */
    private fun bridge(activity: MainActivity) =
        shadowOf(activity.binding.webView).getJavascriptInterface("Android") as WebAppInterface

    @Test
    fun theAgreementGatesTheAppAndIsKept() {
        // No agreement flag is stored yet, so MainActivity finishes at once and starts the splash
        // screen; both splash runs reuse that intent.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.isFinishing)
        val splashIntent = shadowOf(main).nextStartedActivity
        val splash = Robolectric.buildActivity(SplashActivity::class.java, splashIntent).setup().get()
        splash.findViewById<Button>(R.id.btnReject).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(AppCacheUtil(app).GetBoolValue("LAST_AGREEMENT_KEY"))

        // The same intent shows the agreement again after a rejection; accepting stores true and
        // starts MainActivity.
        val again = Robolectric.buildActivity(SplashActivity::class.java, splashIntent).setup().get()
        again.findViewById<Button>(R.id.btnAccept).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component?.className)
        assertTrue(AppCacheUtil(app).GetBoolValue("LAST_AGREEMENT_KEY"))
    }

    @Test
    fun onlineStartLoadsTheSiteWithATimestampAndAsksForPatches() {
        val view = home().binding.webView
        val web = shadowOf(view)
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.matches(Regex("http://127\\.0\\.0\\.1:\\d+/app\\.gamehub\\.example\\?\\d+")))
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.settings.mixedContentMode)
        assertTrue(SophixStubApplication.has_main)
    }

    @Test
    fun offlineStartShowsTheOfflinePageAndTheUpdateCheckFailureIsLogged() {
        val web = shadowOf(home(online = false).binding.webView)
        assertTrue(web.lastLoadData.data.contains("请检查网络连接"))
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast())
        // The offline update check logs its failure under gamehub.XUpdate; the wait ends once that
        // export is non-empty, and it must then contain code=2001.
        val logged = StandIn.awaitValue { LogUtil.exportLogcat("gamehub.XUpdate").takeIf { it.isNotEmpty() } }
        assertTrue(logged.orEmpty().contains("code=2001"))
    }

    @Test
    fun aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
        // Lowering the installed versionCode to 100 is what makes the update dialog appear, with
        // the update's notes as its message.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 100
        val activity = home()
        val prompt = StandIn.awaitValue { ShadowAlertDialog.getLatestAlertDialog() }!!
        assertEquals("修复已知问题", shadowOf(prompt).message)
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val install = StandIn.awaitValue { shadowOf(activity).nextStartedActivity }!!
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The download is saved as cacheDir/xupdate/ra-1.0.1.apk; its text is only searched for
        // the version_name field and is not parsed as a package.
        assertTrue(File(app.cacheDir, "xupdate/ra-1.0.1.apk").readText().contains("\"version_name\":\"1.0.1\""))
    }

    @Test
    fun thePageKeepsValuesLogsAndVersionThroughTheBridge() {
        val page = bridge(home())
        page.setCache("theme", "dark")
        assertEquals("dark", page.getCache("theme"))
        // A key that was never set returns an empty string, not null.
        assertEquals("", page.getCache("missing"))
        page.console("page.h5", "opened order list")
        assertTrue(page.exportLogcat("page.h5").contains("opened order list"))
        page.clearLogcat()
        assertEquals("", page.exportLogcat("page.h5"))
        val version = JSONObject(page.getVersionInfo())
        assertEquals("official", version.getString("channel"))
        assertEquals("1.0.1", version.getString("versionName"))
        assertEquals(101, version.getInt("versionCode"))
        assertEquals(1, version.getInt("customVersionCode"))
        // A 2048-byte file written straight into cacheDir must count toward the size;
        // clearAllCache must then remove it so the size is exactly 0.
        File(app.cacheDir, "page.bin").writeBytes(ByteArray(2048))
        assertTrue(page.getAppCacheSize() >= 2048)
        page.clearAllCache()
        assertEquals(0L, page.getAppCacheSize())
    }

    @Test
    fun thePageFileChooserGetsThePickedFile() {
        val activity = home()
        val picked = mutableListOf<Uri>()
        val chrome = shadowOf(activity.binding.webView).webChromeClient!!
        // Returning true means the client took the callback. The picker's result is then fed back
        // through receiveResult and must reach the callback as exactly one Uri; a null array would
        // add nothing, because of orEmpty.
        assertTrue(chrome.onShowFileChooser(activity.binding.webView, ValueCallback { picked += it.orEmpty() }, null))
        val request = shadowOf(activity).nextStartedActivityForResult
        val file = Uri.parse("content://media/external/images/1")
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(file))
        assertArrayEquals(arrayOf(file), picked.toTypedArray())
    }

    @Test
    fun accountInDeveloperModeIsRefused() {
        val activity = home()
        // Developer settings are switched on after start-up, so the check has to happen when
        // upAccount is called.
        Settings.Global.putInt(app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        bridge(activity).upAccount("UC1001")
        StandIn.awaitValue { ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith("开发者模式") } }
        assertEquals("开发者模式下不可上号！！！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun weChatCallsWithoutWeChatAreRefusedAndExitLeaves() {
        val activity = home()
        val page = bridge(activity)
        page.weChatByLogin()
        assertEquals(app.getString(R.string.errcode_unsupported), ShadowToast.getTextOfLatestToast())
        page.exit()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aWeChatSignInCodeOpensTheAuthorizePageAndAnEmptyOneIsRefused() {
        val activity = home()
        val wechat = Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
        wechat.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-auth-1" })
        val url = StandIn.awaitValue { shadowOf(activity.binding.webView).lastLoadedUrl?.takeIf { it.contains("connect/authorize") } }!!
        assertTrue(url.startsWith(System.getProperty("quamedex.server") + "/id.rentapp.example/connect/authorize?"))
        assertTrue(url.contains("code=wx-auth-1"))
        assertTrue(wechat.isFinishing)

        // The same path is driven directly with the app-internal loadwebview broadcast and an
        // empty code, which must raise the empty-code toast.
        app.sendBroadcast(Intent("com.elbetor.ra.loadwebview").setPackage(app.packageName).putExtra("code", ""))
        StandIn.awaitValue { ShadowToast.getTextOfLatestToast()?.takeIf { it == app.getString(R.string.errcode_auth_code_isempty) } }
        assertEquals(app.getString(R.string.errcode_auth_code_isempty), ShadowToast.getTextOfLatestToast())
    }
}
