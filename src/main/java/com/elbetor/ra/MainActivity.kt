/*
 * Hosts the app's web front end in a WebView and connects it to native features. onCreate
 * registers three broadcast receivers, then sends users without a stored agreement flag to
 * SplashActivity. Otherwise it starts the patch, update and cloud game SDKs, sets up the WebView
 * with a JavaScript bridge named Android, and loads the site or an offline notice. Native events
 * reach the page through broadcasts: an auth code loads a login URL, while a callback broadcast or
 * a finished game launch calls window.AndroidCallback(tag, state, data) with escaped strings.
 * onDestroy unregisters all three receivers and destroys the WebView.
 */
package com.elbetor.ra

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.thirdsdk.QuamedexGameClient
import com.quamedex.mobile.net.core.ServerSetting
import com.elbetor.ra.databinding.ActivityMainBinding
import com.elbetor.ra.uikit.AppCacheUtil
import com.elbetor.ra.uikit.LogUtil
import com.elbetor.ra.uikit.LoginUtil
import com.elbetor.ra.update.OKHttpUpdateHttpService
import com.elbetor.ra.webview.RAWebChromeClient
import com.elbetor.ra.webview.RAWebViewClient
import com.elbetor.ra.webview.WebAppInterface
import com.taobao.sophix.SophixManager
import com.xuexiang.xupdate.XUpdate
import com.xuexiang.xupdate.utils.UpdateUtils
import java.util.Arrays
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MainActivity : AppCompatActivity() {
    var TAG: String = "gamehub.MainActivity"

    lateinit var binding: ActivityMainBinding

    private lateinit var receiverCode: BroadcastReceiver
    private lateinit var receiverAndroidCallback: BroadcastReceiver
    private lateinit var receiverAccount: BroadcastReceiver

    private lateinit var webViewClient: RAWebViewClient
    private lateinit var webChromeClient: RAWebChromeClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Must stay above the agreement check: finish() still leads to onDestroy, which
        // unregisters all three lateinit receivers, so registering them after the early return
        // would leave them uninitialized there.
        initReceiver()

        val appCacheUtil = AppCacheUtil(this)
        // A missing or false flag sends the user to SplashActivity and ends this activity before
        // any SDK or WebView setup runs.
        val status = appCacheUtil.GetBoolValue("LAST_AGREEMENT_KEY")
        if (!status) {
            val intent = Intent(this, SplashActivity::class.java)
            startActivity(intent)
            finish()
            return
        }

        // Runs before XUpdate.newBuild below, so the global XUpdate instance already has its HTTP
        // service, request parameters and failure listener when the check starts.
        initSDK()
        val channel = AppUtils().getRawConfigByName(this, R.raw.raconfig, "channel")
        // An empty channel checks the base Beta endpoint; a channel such as xyz is appended as a
        // final path segment, giving .../Beta/xyz.
        val updateUrl =  if (channel.isEmpty()) "https://api-d.gamehub.example/api/update/move/Beta"
            else "https://api-d.gamehub.example/api/update/move/Beta/$channel"

        XUpdate.newBuild(this)
            .updateUrl(updateUrl)
            .update()

        webChromeClient = RAWebChromeClient(this)
        webViewClient = RAWebViewClient(this, binding.progressBar)
        var moveUrl = "https://app.gamehub.example"
        // Debug builds raise log output, show version, custom version code and channel in a toast,
        // allow remote WebView debugging and switch to the alternate host.
        if (AppUtils().isDebug(this)) {
            LogUtil.setLogLevel(1)
            val versionInfo = AppUtils().getAppVersionInfo(this)
            Toast.makeText(
                this, "Beta：${versionInfo.first}(${versionInfo.second}-${BuildConfig.CUSTOM_VERSIONCODE},$channel)", Toast.LENGTH_SHORT
            ).show()
            WebView.setWebContentsDebuggingEnabled(true)
            moveUrl = "https://app-d.gamehub.example"
        }

        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.allowFileAccess = true // 允许访问文件
        binding.webView.settings.loadsImagesAutomatically = true // 加载图片
        binding.webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        // Page scripts reach WebAppInterface as window.Android.
        binding.webView.addJavascriptInterface(WebAppInterface(this), "Android")
        binding.webView.webViewClient = webViewClient
        binding.webView.webChromeClient = webChromeClient
        // The current time in milliseconds becomes the query string, so each launch requests a
        // distinct URL.
        val loadUrl = "$moveUrl?${System.currentTimeMillis()}"
        // 检查网络连接状态
        if (isNetworkAvailable()) {
            // 有网络连接，加载URL
            binding.webView.loadUrl(ServerSetting.resolve(loadUrl))
            // Only the online branch applies a launch deep link, so a link that starts the app
            // while offline is not acted on here; onNewIntent handles links for an already running
            // activity.
            upAccountFromLink(intent)
        } else {
            // Shown in place of the site when no network with internet capability is active,
            // together with a toast saying the same thing.
            val htmlData = "<body  style=\"font-family: Arial, sans-serif; text-align: center;padding: 50px;\">" +
                "<div style=\"font-size: 24px;color: rgb(237.5, 189.9, 118.5);\">请检查网络连接</div>" +
                "</body>"
            binding.webView.loadData(htmlData, "text/html","UTF-8")
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        upAccountFromLink(intent)
    }

    // shq://app.example/launch?code=…&ql_imme=1 (a switched order's new code): log it in as the page's upAccount does
    private fun upAccountFromLink(intent: Intent) {
        // Any other scheme, a missing or different ql_imme value, or a missing code makes this a
        // no-op.
        intent.data?.takeIf { it.scheme == "shq" && it.getQueryParameter("ql_imme") == "1" }?.getQueryParameter("code")
            ?.let { WebAppInterface(this).upAccount(it) }
    }

    private fun initReceiver() {
        initReceiverCode()
        initAndroidCallback()
        initAccount()
    }

    // 转义后再拼入 JS 单引号字符串
    private fun escapeJs(value: String?): String? {
        // Backslashes are doubled first so the escapes added after them are not doubled again; for
        // example a'b becomes a\'b. A null value stays null, which String.format then prints as
        // null.
        return value?.replace("\\", "\\\\")?.replace("'", "\\'")?.replace("\n", "\\n")?.replace("\r", "\\r")
    }

    private fun initReceiverCode() {
        // 注册广播接收器，加载web
        receiverCode = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val code = intent?.getStringExtra("code")
                // Missing and empty codes both stop here with a toast, and no page is loaded.
                if (code.isNullOrEmpty()) {
                    Toast.makeText(context, R.string.errcode_auth_code_isempty, Toast.LENGTH_LONG).show()
                    return
                }
                // A null or empty login URL also stops with a toast; otherwise the resolved URL
                // replaces the current page.
                val url = LoginUtil.GetAuthCodeUri(code)
                if (url.isNullOrEmpty()) {
                    Toast.makeText(context, R.string.errcode_auth_url_isempty, Toast.LENGTH_LONG).show()
                    return
                }
                binding.webView.loadUrl(ServerSetting.resolve(url))
            }
        }
        // Registered as not exported, so only broadcasts sent from inside this app reach it.
        val filter = IntentFilter("com.elbetor.ra.loadwebview")
        // Android 13 及以上版本需要指定标志
        ContextCompat.registerReceiver(this, receiverCode, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun initAndroidCallback() {
        receiverAndroidCallback = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A clearHistory tag only clears the WebView's back stack and skips the JavaScript
                // call.
                val tag = intent?.getStringExtra("tag")
                //清除浏览器历史
                if ("clearHistory" == tag) {
                    binding.webView.clearHistory()
                    return
                }
                // A missing state extra defaults to 0; with tag login, state 1 and data a'b, the
                // page runs window.AndroidCallback('login',1,'a\'b').
                val state = intent?.getIntExtra("state", 0)
                val data = intent?.getStringExtra("data")
                val callback = String.format("window.AndroidCallback('%s',%d,'%s')", escapeJs(tag), state, escapeJs(data))
                LogUtil.debug(TAG, callback)
                binding.webView.evaluateJavascript(callback, null)
            }
        }
        val filter = IntentFilter("com.elbetor.ra.androidcallback")
        // Android 13 及以上版本需要指定标志
        ContextCompat.registerReceiver(this, receiverAndroidCallback, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun initAccount() {
        receiverAccount = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val code = intent?.getStringExtra("code")
                LogUtil.info(TAG, "收到 解锁码 -> $code")
                // Developer mode blocks the launch outright, and the page gets no callback in that
                // case.
                if (AppUtils().isDeveloperModeEnabled(context!!)){
                    LogUtil.warning(TAG, "开发者模式下不可上号！！！")
                    Toast.makeText(
                        context, "开发者模式下不可上号！！！", Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                // A missing meta-data value is passed on as an empty string.
                val pkgSecret = AppUtils().getMetaData(context, "com.elbetor.sdk.pkgSecret")
                // Used both for the normal result and for the exception path. It sends code, state
                // and r_error_msg to the page as escaped JSON under tag upAccount. It also shows
                // the message in a toast when the result is RESULT_CANCELED.
                val onResult = { result: ActivityResult ->
                    LogUtil.info(TAG, "上号结果 -> code:${result.resultCode} message:${result.data?.getStringExtra("r_error_msg")}")
                    val jo = JSONObject()
                    jo.put("code", code)
                    jo.put("state", result.resultCode)
                    jo.put("message", result.data?.getStringExtra("r_error_msg"))
                    val callback = String.format("window.AndroidCallback('%s',%d,'%s')", "upAccount", result.resultCode, escapeJs(jo.toString()))
                    LogUtil.debug(TAG, callback)
                    binding.webView.evaluateJavascript(callback, null)
                    if (result.resultCode == RESULT_CANCELED) {
                        // 上号失败，提示错误信息
                        Toast.makeText(context, result.data?.getStringExtra("r_error_msg"), Toast.LENGTH_SHORT).show()
                    }
                }
                try {
                    QuamedexGameClient.startGame(this@MainActivity, pkgSecret.orEmpty(), code, onResult)
                }catch (e:Exception){
                    LogUtil.error(TAG, e.message)
                    // 上号未能开始，页面同样收到失败结果
                    onResult(ActivityResult(RESULT_CANCELED, Intent().putExtra("r_error_msg", e.message)))
                }
            }
        }
        val filter = IntentFilter("com.elbetor.ra.account")
        // Android 13 及以上版本需要指定标志
        ContextCompat.registerReceiver(this, receiverAccount, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // From API 23 the active network must report internet capability; older versions only
        // check that the active network is connected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } else {
            @Suppress("DEPRECATION")
            val networkInfo = connectivityManager.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        }
    }

     fun <T> runInBackground(backgroundTask: () -> T, uiCallback: (T) -> Unit) {
        // Each call makes a new scope on the IO dispatcher; the task runs there and its result is
        // handed to uiCallback on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val result = backgroundTask()
            withContext(Dispatchers.Main) {
                uiCallback(result)
            }
        }
    }

    override fun onBackPressed() {
        // Back first walks the WebView's own history and only leaves the activity when there is
        // nothing to go back to.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded so the chrome client can finish any request it started from the
        // page.
        webChromeClient.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // All three receivers are unregistered unconditionally, which relies on onCreate
        // registering them before any early return.
        super.onDestroy()
        // 注销广播接收器
        unregisterReceiver(receiverCode)
        unregisterReceiver(receiverAndroidCallback)
        unregisterReceiver(receiverAccount)
        // 释放WebView资源
        if (binding.webView != null) {
            binding.webView.removeAllViews() // 移除所有子视图
            binding.webView.destroy() //销毁WebView
        }
    }

    fun initSDK() {
        // 热更新
        val raConfigChannel = AppUtils().getRawConfigByName(this, R.raw.raconfig, "channel")
        // Tags are set before the patch query; the list holds release, Beta and the channel read
        // from raconfig, even when that channel is empty.
        val tags = Arrays.asList("release", "Beta", raConfigChannel)
        SophixManager.getInstance().setTags(tags)//设置 tag
        SophixManager.getInstance().queryAndLoadNewPatch()//加载补丁
        // 更新
        XUpdate.get()
            .debug(AppUtils().isDebug(this))
            .isWifiOnly(true)                                               //默认设置只在wifi下检查版本更新
            .isGet(true)                                                    //AutoMode默认使用GET请求
            .isAutoMode(false)                                              //默认设置非自动模式，可根据具体使用配置
            .param("versionCode", UpdateUtils.getVersionCode(this))              //设置默认公共请求参数
            .param("appKey", packageName)
            .setOnUpdateFailureListener { error -> // Called when an error is reported while checking for updates
                if (error.code != 2004) {
                    // Reached only for failure codes other than 2004.
                    LogUtil.error("gamehub.XUpdate", error.toString())
                }}
            .supportSilentInstall(true)                                     // Whether to support silent installation
            .setIUpdateHttpService(OKHttpUpdateHttpService())               // HTTP service used for update requests
            .init(application)
        // 云游戏sdk
        QuamedexGameClient.onCreate(application,
            true,
            QuamedexGameCore.instance.getProcessName(this))
        // onCreate calls initSDK only after the agreement flag check has passed, so this runs once
        // the user has accepted the agreement.
        QuamedexGameClient.callAfterAgreePrivacy(this, QuamedexGameCore.instance.getProcessName(this))

    }
}
