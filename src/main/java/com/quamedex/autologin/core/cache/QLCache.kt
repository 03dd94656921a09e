/*
 * Keeps launcher info, third-party package info, VPN proxy settings, order ids, download statuses
 * and UI flags as key/value entries, mostly in a multi-process MMKV store with the id "ql_cache".
 * Objects go through QuamedexGameCore's toJson and fromJson, and the readers turn failures into
 * null or an empty JSONObject. A DataStore store is read only for legacy values: the download
 * status of one package and the vbox24 flag. When such a value is found there, it is removed from
 * DataStore and written to MMKV, so later reads see only MMKV. Both stores are built lazily on
 * first use.
 */
package com.quamedex.autologin.core.cache

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.func.vpn.vo.VPNProxyType
import com.quamedex.shadow.api.lib.HostAppInfo
import com.quamedex.shadow.api.lib.ThirdPkgInfo
import com.getkeepsafe.relinker.ReLinker
import com.tencent.mmkv.MMKV
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class QLCache(private val applicationContext: Context) {

    /**
     * Lazy, so MMKV is not opened until the first read or write needs it.
     */
    private val mmkvCache by lazy { MMKVCache(applicationContext) }
    private val dataStoreCache by lazy { DataStoreCache(applicationContext) }

    /**
     * 启动器信息
     */
    suspend fun getCacheHostAppInfo(): HostAppInfo? {
        // Any Exception from the read or from fromJson gives null instead of reaching the caller.
        return try {
            QuamedexGameCore.instance.fromJson(mmkvCache.stringValue(KEY_HOST_APP_INFO_CACHE), HostAppInfo::class.java)
        } catch (e: Exception) {
            null
        }
    }

    suspend fun saveHostAppInfo(value: HostAppInfo) {
        mmkvCache.put(KEY_HOST_APP_INFO_CACHE, QuamedexGameCore.instance.toJson(value))
    }

    /**
     * 三方游戏信息
     */
    suspend fun getCacheThirdPkgInfo(): ThirdPkgInfo? {
        return try {
            QuamedexGameCore.instance.fromJson(mmkvCache.stringValue(KEY_THIRD_PARTY_INFO_CACHE), ThirdPkgInfo::class.java)
        } catch (e: Exception) {
            null
        }
    }

    suspend fun saveThirdPkgInfo(value: ThirdPkgInfo) {
        mmkvCache.put(KEY_THIRD_PARTY_INFO_CACHE, QuamedexGameCore.instance.toJson(value))
    }

    private val KEY_HOST_APP_INFO_CACHE = "key_host_app_info"
    private val KEY_THIRD_PARTY_INFO_CACHE = "key_third_party_info"

    /**
     * VPN代理信息
     */
    private val KeyVpnProxyDataCache = "vpn_proxy_data"

    suspend fun getVpnProxyData(): VPNProxyType? {
        // runCatching catches every Throwable, not just Exception, so any failure here also gives
        // null.
        return runCatching {
            QuamedexGameCore.instance.fromJson(mmkvCache.stringValue(KeyVpnProxyDataCache), VPNProxyType::class.java)
        }.getOrNull()
    }

    suspend fun setVpnProxyData(value: VPNProxyType) {
        mmkvCache.put(KeyVpnProxyDataCache, QuamedexGameCore.instance.toJson(value))
    }

    /**
     * VBox订单ID
     */
    private val KEY_VBOX_STR_OPEN_ID_CACHE = "vbox_order_id"


    fun setVboxOrderId(value: String) {
        mmkvCache.put(KEY_VBOX_STR_OPEN_ID_CACHE, value)
    }

    fun getVboxOrderId(): String? {
        return mmkvCache.stringValue(KEY_VBOX_STR_OPEN_ID_CACHE)
    }

    /**
     * 助手订单ID
     */
    fun getAssistOrderId(): String? {
        return mmkvCache.stringValue("assist_order_id")
    }

    fun setAssistOrderId(value: String) {
        mmkvCache.put("assist_order_id", value)
    }

    /**
     * VBox游戏更新ID
     */
    fun getVboxGameUpdateIds(): String? {
        return mmkvCache.stringValue("vbox_game_update_ids")
    }

    fun setVboxGameUpdateIds(value: String) {
        mmkvCache.put("vbox_game_update_ids", value)
    }

    /** The same ids as one comma-separated text, "" when none. */
    var vboxGameUpdateIds: String
        /**
         * orEmpty turns a missing value into "". The JvmName annotations keep these accessors from
         * clashing on the JVM with the explicit getVboxGameUpdateIds and setVboxGameUpdateIds
         * methods, which would otherwise have the same signatures.
         */
        @JvmName("vboxGameUpdateIds") get() = getVboxGameUpdateIds().orEmpty()
        @JvmName("vboxGameUpdateIds") set(value) = setVboxGameUpdateIds(value)

    /**
     * 移动云用户信息, the JSON that the host's mobile-cloud login left, "" when none
     */
    val mobileCloudUserVO: String
        get() = mmkvCache.stringValue("mobile_cloud_user")

    //游戏下载状态，3 表示下载安装完成
    suspend fun getGameDownloadStatusSync(packageName: String?): Int {
        // A null or empty name returns 0 without touching either store.
        if (packageName.isNullOrEmpty()) {
            return 0
        }

        val keyGame = "download_status_$packageName"
        // Only this one package goes through the legacy lookups; every other package reads its
        // MMKV key directly.
        if (packageName == "com.tencent.tmgp.sgame") {
            var status = 0

            //一版本兼容
            if (dataStoreCache.containsKey(keyGame, ::intPreferencesKey)) {
                // The value is moved: it is read, removed from DataStore and put into MMKV, so the
                // next call takes the else branch.
                status = dataStoreCache.intValue(keyGame)
                dataStoreCache.removeKey(keyGame, ::intPreferencesKey)
                mmkvCache.put(keyGame, status)
            } else {
                status = mmkvCache.intValue(keyGame)
            }
            // A nonzero status under the per-package key wins. With 0 there, the second legacy key
            // decides. For example, if MMKV holds 0 and DataStore holds 3 under the second key,
            // the 3 is migrated and returned.
            if (status != 0) return status

            //二版本兼容
            val keyWzryQl = "wzry_vbox_download_status"
            return if (dataStoreCache.containsKey(keyWzryQl, ::intPreferencesKey)) {
                status = dataStoreCache.intValue(keyWzryQl)
                dataStoreCache.removeKey(keyWzryQl, ::intPreferencesKey)
                mmkvCache.put(keyWzryQl, status)
                // Reads back from MMKV the value that was just stored.
                mmkvCache.intValue(keyWzryQl)
            } else {
                mmkvCache.intValue(keyWzryQl)
            }
        } else {
            return mmkvCache.intValue(keyGame)
        }

    }

    suspend fun setGameDownloadStatus(packageName: String?, status: Int) {
        // A null package name writes nothing.
        packageName?.let {
            val key = "download_status_$it"
            mmkvCache.put(key, status)
        }
    }

    /**
     * Callback bridge for callers that cannot suspend. It runs on GlobalScope, so it is not tied
     * to any lifecycle, and it resumes the continuation on the main dispatcher.
     */
    fun getGameDownloadStatusIsSuccessAsync(packageName: String, callback: kotlin.coroutines.Continuation<Boolean>) {
        GlobalScope.launch(Dispatchers.Main) {
            callback.resume(getGameDownloadStatusSync(packageName) == 3)
        }
    }

    suspend fun getGameDownloadStatusIsSuccess(packageName: String?): Boolean {
        return getGameDownloadStatusSync(packageName) == 3
    }


    suspend fun hasSelectedVbox24(): Boolean {
        // A DataStore value is moved into MMKV; later calls read only MMKV.
        if (dataStoreCache.containsKey(KEY_SELECTED_VBOX24_CACHE, ::booleanPreferencesKey)) {
            val result = dataStoreCache.booleanValue(KEY_SELECTED_VBOX24_CACHE)
            dataStoreCache.removeKey(KEY_SELECTED_VBOX24_CACHE, ::booleanPreferencesKey)
            mmkvCache.put(KEY_SELECTED_VBOX24_CACHE, result)
            return result
        } else {
            return mmkvCache.booleanValue(KEY_SELECTED_VBOX24_CACHE)
        }
    }

    suspend fun setSelectedVbox24(isSelected: Boolean) {
        mmkvCache.put(KEY_SELECTED_VBOX24_CACHE, isSelected)
    }


    companion object {
        /**
         * The same key name is used in DataStore and in MMKV, so the migration in
         * hasSelectedVbox24 writes to the key that later reads use.
         */
        private const val KEY_SELECTED_VBOX24_CACHE = "hasSelectedVbox24"
    }


    fun getIsShowUsageGuide(gamePkg: String?): Boolean {
        // A null or empty package gives false without a lookup.
        if (gamePkg.isNullOrEmpty()) {
            return false
        }
        return mmkvCache.booleanValue("isShowUsageGuide_$gamePkg")
    }

    suspend fun setIsShowUsageGuide(gamePkg: String?, isShow: Boolean) {
        // The key is built by string templating, so a null gamePkg becomes the text "null" in the
        // key.
        mmkvCache.put("isShowUsageGuide_$gamePkg", isShow)
    }


    /**
     * Each access reads or writes MMKV directly; nothing is held in a field.
     */
    var isShowToolPop: Int
        get() = mmkvCache.intValue("isShowToolPop")
        set(value) {
            mmkvCache.put("isShowToolPop", value)
        }

    var shou_you_new_sh_switch: Int
        get() = mmkvCache.intValue("shou_you_new_sh_switch")
        set(value) {
            mmkvCache.put("shou_you_new_sh_switch", value)
        }

    suspend fun setHpAssist(value: JSONObject) {
        mmkvCache.put("hp_assist", value.toString())
    }

    suspend fun getHpAssist(): JSONObject {
        // Stored text that JSONObject cannot parse gives a fresh empty JSONObject, so callers
        // never get null.
        return runCatching {
            JSONObject(mmkvCache.stringValue("hp_assist"))
        }.getOrElse {
            JSONObject()
        }
    }

    /**
     * The DataStore store is named "ql_datastore" through DataStoreOwner. Here it is only checked,
     * read and cleared for legacy values.
     */
    class DataStoreCache(override val context: Context) : DataStoreOwner("ql_datastore")

    class MMKVCache(private val context: Context) : IMMKVCacheOwner() {
        override fun getApplicationContext() = context

        override fun getMmapID() = "ql_cache"

        /**
         * Holds the opened instance. It stays null if both open attempts fail, so the next getMmkv
         * call tries again.
         */
        private var _mmkv: MMKV? = null
        override fun getMmkv(): MMKV? {
                if (_mmkv == null) {
                    try {
                        // This first attempt expects MMKV to be initialized already. An
                        // IllegalStateException leads to initializing it here.
                        _mmkv = MMKV.mmkvWithID(getMmapID(), MMKV.MULTI_PROCESS_MODE)
                    } catch (ex: IllegalStateException) {
                        AppLogger.i(ex)

                        // Initializes MMKV with a loader that loads its native libraries through
                        // ReLinker. A loader failure is only logged.
                        MMKV.initialize(context) { libName: String ->
                            try {
                                ReLinker.loadLibrary(context, libName)
                            } catch (ex: Exception) {
                                AppLogger.e(ex, "Fail load MMKV .so")
                            }
                        }

                        try {
                            // Second attempt after initialization. Any Throwable is logged, and
                            // _mmkv stays null.
                            _mmkv = MMKV.mmkvWithID(getMmapID(), MMKV.MULTI_PROCESS_MODE)
                        } catch (th: Throwable) {
                            // 捕获 MMKV 初始化过程中可能出现的异常，并记录到日志
                            AppLogger.e(th)
                        }
                    }
                }
                // May return null, so callers must handle a missing store.
                return _mmkv
            }
    }
}
