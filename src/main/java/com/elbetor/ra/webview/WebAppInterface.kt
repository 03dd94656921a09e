/*
 * Exposes native features to the page running in a WebView: each @JavascriptInterface method here
 * can be called from JavaScript on the object this class is injected as. Most calls log a debug
 * line and then hand off to WeChatAppInterface, which is built fresh from the current context on
 * every call. Others read or write the shared fields of LoginUtil, go to LogUtil, CacheUtils or
 * ClientCacheUtil, or send broadcasts within the app's own package. The context is nullable: the
 * methods that use context!! throw if it is unset, and getVersionInfo returns an empty string
 * instead.
 */
package com.elbetor.ra.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.webkit.JavascriptInterface
import android.widget.Toast
import com.elbetor.ra.AppUtils
import com.elbetor.ra.BuildConfig
import com.elbetor.ra.R
import com.elbetor.ra.uikit.CacheUtils
import com.elbetor.ra.uikit.ClientCacheUtil
import com.elbetor.ra.uikit.JsonUtil
import com.elbetor.ra.uikit.LogUtil
import com.elbetor.ra.uikit.LoginUtil
import com.elbetor.ra.wxapi.WeChatAppInterface
import org.json.JSONObject
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.security.GeneralSecurityException

/**
 * 用JS将对象注入到安卓作用域中，供h5调用
 */
class WebAppInterface(var context: Context? = null) {
    /**
     * Log tag for this class's own debug lines. console() instead logs the page's message under a
     * tag that the page supplies.
     */
    val TAG = "9zuhao.WebAppInterface"

    /**
     * 显示提示
     */
    @JavascriptInterface
    fun showToast(message: String) {
        LogUtil.debug(TAG, "showToast -> $message")
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * 向微信注册
     */
    @JavascriptInterface
    fun regApp() {
        LogUtil.debug(TAG, "regApp")
        // No WeChatAppInterface instance is kept between calls, so each bridge method works on a
        // new one built from whatever context holds at that moment.
        WeChatAppInterface(context).RegisterApp()
    }

    /**
     * 取消微信注册
     */
    @JavascriptInterface
    fun unRegApp() {
        LogUtil.debug(TAG, "unRegApp")
        WeChatAppInterface(context).UnRegisterApp()
    }

    /**
     * 设置微信登录回调地址
     */
    @JavascriptInterface
    fun setWeChatLoginRedirectRrl(login_redirect_url: String) {
        LogUtil.debug(TAG, "setWeChatLoginRedirectRrl")
        // Only stores the URL in a shared LoginUtil field, so any LoginUtil code that reads it
        // later sees this value.
        LoginUtil.login_redirect_url = login_redirect_url
    }

    /**
     * 微信授权登录
     */
    @JavascriptInterface
    fun weChatByLogin() {
        LogUtil.debug(TAG, "weChatByLogin")
        WeChatAppInterface(context).Login()
    }

    /**
     * 获取用户信息
     */
    @JavascriptInterface
    fun getUser(): String {
        LogUtil.debug(TAG, "getUser")
        // Returns the LoginUtil field exactly as it is stored, with no refresh or check.
        return LoginUtil.user_info
    }

    /**
     * 获取access_token
     */
    @JavascriptInterface
    fun getToken(): String {
        LogUtil.debug(TAG, "getToken")
        // Gives back whatever access token was last stored, for example by setToken below.
        return LoginUtil.access_token
    }

    /**
     * 打开微信
     */
    @JavascriptInterface
    fun weChatByOpen() {
        LogUtil.debug(TAG, "weChatByOpen")
        WeChatAppInterface(context).OpenWeChat()
    }

    /**
     * 微信分享链接、文字信息
     * @param message string 客户端返回的数据
     */
    @JavascriptInterface
    fun weChatBySendMessage(message: String) {
        LogUtil.debug(TAG, "weChatBySendMessage -> $message")
        WeChatAppInterface(context).SendMeeage(message, 0)
    }

    /**
     * 微信分享单张图片
     * @param imageBase64 base64 [获取图片base64字符串] 客户端返回的数据
     */
    @JavascriptInterface
    fun weChatBySendImg(imageBase64: String) {
        LogUtil.debug(TAG, "weChatBySendImg")
        // Expects a data URL such as "data:image/png;base64,AAAA". Splitting on commas and taking
        // index 1 keeps only the Base64 payload after the header. If there is no comma, index 1 is
        // out of bounds and the call throws.
        val bs = Base64.decode(imageBase64.split(",")[1], Base64.DEFAULT)
        // decodeByteArray returns null when the bytes are not a decodable image, and assigning
        // that to the non-null Bitmap type makes Kotlin throw before sharing.
        val bitmap: Bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.size)
        WeChatAppInterface(context).SendImag(bitmap, 0)
    }

    /**
     * 拉起小程序
     * @param appid 微信小程序ID 即，原始ID
     * @param path 拉起小程序页面的可带参路径 (eg. pages/address/address?name=1&age=2)
     */
    @JavascriptInterface
    fun launchMiniProgram(appid: String, path: String) {
        LogUtil.debug(TAG, "launchMiniProgram -> $appid path -> $path")
        WeChatAppInterface(context).LaunchMiniProgram(appid, path)
    }

    /**
     * 微信登录回调
     * @param code 微信授权登录返回的code
     * @param state 微信授权登录传送的安全校验令牌
     * @param session_state 微信授权登录传送的安全校验令牌
     */
    @JavascriptInterface
    @Throws(UnsupportedEncodingException::class)
    fun callbackLogin(code: String, state: String, session_state: String) {
        LogUtil.debug(TAG, "callbackLogin")
        // The three values from the redirect are passed through together with the context, and
        // LoginUtil does the token exchange.
        LoginUtil.GetToken(code, state, session_state, context)
    }

    /**
     * 刷新access_token
     */
    @JavascriptInterface
    fun refreshToken(): Boolean {
        LogUtil.debug(TAG, "refreshToken")
        // LoginUtil's result reaches the page as a JavaScript boolean.
        return LoginUtil.RefreshToken(context)
    }

    /**
     * 设置更新access_token
     */
    @JavascriptInterface
    @Throws(IOException::class, GeneralSecurityException::class)
    fun setToken(access_token: String, refresh_token: String) {
        LogUtil.debug(TAG, "setToken")
        // Only the access token is set directly in memory. The refresh token goes through
        // SetRefreshToken with the context, which is where the declared IO and security exceptions
        // can come from.
        LoginUtil.access_token = access_token
        LoginUtil.SetRefreshToken(context, refresh_token)
    }

    /**
     * 打开支付
     */
    @JavascriptInterface
    fun openPay() {
        LogUtil.debug(TAG, "openPay")
        WeChatAppInterface(context).OpenPay()
    }

    /**
     * 广播账号授权码
     * @param code 授权码
     */
    @JavascriptInterface
    fun upAccount(code: String) {
        // The page supplies the code, and it is written to the debug log before it is broadcast.
        LogUtil.debug(TAG, "upAccount -> $code")
        // Create an Intent
        val intent = Intent("com.elbetor.ra.account")
        // Deliver only within this application
        intent.setPackage(context!!.packageName)
        // Add extras to the Intent
        intent.putExtra("code", code)
        // Broadcast the Intent
        context!!.sendBroadcast(intent)
    }

    /**
     * 客户端日志同步到文件
     */
    @JavascriptInterface
    fun console(tag: String, message: String) {
        LogUtil.debug(TAG, "console")
        LogUtil.info(tag, message)
    }

    /**
     * 获取客户端日志
     */
    @JavascriptInterface
    fun exportLogcat(tag: String): String {
        LogUtil.debug(TAG, "exportLogcat")
        return LogUtil.exportLogcat(tag)
    }

    /**
     * 客户端清除日志
     */
    @JavascriptInterface
    fun clearLogcat() {
        LogUtil.debug(TAG, "clearLogcat")
        LogUtil.clearLogcat()
    }

    /**
     * 获取版本信息
     * @return {"channel", "versionName", "versionCode", "versionType", "customVersionCode"}
     */
    @JavascriptInterface
    fun getVersionInfo(): String {
        // Without a context the page gets "" rather than JSON, so callers must handle a string
        // that does not parse.
        if (context != null) {
            val appInfo = AppUtils().getAppVersionInfo(context!!)
            val raconfig = AppUtils().loadAppResourcesFromRaw(context!!, R.raw.raconfig)

            // The channel stays "" if raconfig is not valid JSON or has no "channel" key. The
            // exception is logged, and the other fields are still returned.
            var channel = ""
            try {
                val jsonObject = JSONObject(raconfig)
                channel = jsonObject.getString("channel")
            } catch (e: Exception) {
                LogUtil.error(TAG, "获取CHANNEL 异常", e)
            }

            // appInfo is a pair: first becomes versionName and second becomes versionCode.
            // versionType is always "Beta". The !! throws if CUSTOM_VERSIONCODE is null.
            val data = hashMapOf<String, Any>(
                "channel" to channel,
                "versionName" to appInfo.first,
                "versionCode" to appInfo.second,
                "versionType" to "Beta",
                "customVersionCode" to BuildConfig.CUSTOM_VERSIONCODE!!,
            )
            return JsonUtil.toJson(data)
        }
        return ""
    }

    /**
     * 获取应用缓存大小
     */
    @JavascriptInterface
    fun getAppCacheSize(): Long {
        // The size comes back as whatever CacheUtils reports for the context, passed to JavaScript
        // as a number.
        return CacheUtils.getTotalCacheSize(context)
    }

    /**
     * 清除应用缓存(清除之后需要去除微信登录状态)
     */
    @JavascriptInterface
    fun clearAllCache() {
        CacheUtils.clearAllCache(context)
        // After the caches are cleared, WeChat is unregistered as well, so a new regApp call is
        // needed before WeChat features are used again.
        WeChatAppInterface(context).UnRegisterApp()
    }

    /**
     * 清除WebView浏览器历史
     */
    @JavascriptInterface
    fun clearWebViewHistory() {
        // Create an Intent
        val intent = Intent("com.elbetor.ra.androidcallback")
        // Deliver only within this application
        intent.setPackage(context!!.packageName)
        // Add extras to the Intent
        intent.putExtra("tag", "clearHistory")
        // Broadcast the Intent
        context!!.sendBroadcast(intent)
    }

    /**
     * 缓存数据存储客户端
     */
    @JavascriptInterface
    fun setCache(key: String, value: String) {
        // A new ClientCacheUtil is built for each call, and the key/value pair is stored through
        // it.
        ClientCacheUtil(context).SetValue(key, value)
    }

    /**
     * 缓存数据获取客户端
     */
    @JavascriptInterface
    fun getCache(key: String): String {
        // The read goes through a new ClientCacheUtil, so it sees what earlier setCache calls
        // stored through that utility, not any state held in this object.
        return ClientCacheUtil(context).GetValue(key)
    }

    /**
     * 退出应用
     */
    @JavascriptInterface
    fun exit() {
        (context as? Activity)?.finishAffinity()
    }
}
