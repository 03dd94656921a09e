/*
 * Tests SDK pieces below the UI. They cover the device id read back decrypted into hostAppInfo,
 * and the response converter's decryption with its error on a truncated body. They also cover the
 * one-time move of old DataStore values into QLCache, and the environment report from
 * SafeEnvHelper.
 */
package com.quamedex.autologin

import android.content.ContextWrapper
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ishumei.smantifraud.SmAntiFraud
import com.quamedex.autologin.common.utils.Base64Utils
import com.quamedex.autologin.common.utils.HashUtils
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.cache.QLCache
import com.quamedex.autologin.thirdsdk.BuildConfig
import com.quamedex.autologin.thirdsdk.QuamedexGameClient
import com.quamedex.mobile.net.callback.EncryptionCallback
import com.quamedex.autologin.thirdsdk.util.SafeEnvHelper
import com.quamedex.mobile.net.converter.GsonResponseBodyConverter
import com.quamedex.mobile.net.exception.EncryptionException
import com.quamedex.safe.env.DFSafeVirtualAppChecker
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.content.pm.PackageInfo
import android.util.Base64
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FoundationTest {

    @Test
    fun smidComesBackThroughTheSdkClientDecrypted() {
        val app = StandIn.app()
        QuamedexGameClient.onCreate(app, true, "com.elbetor.ra")
        QuamedexGameClient.callAfterAgreePrivacy(app, "com.elbetor.ra")
        // The wait ends only when smid equals "SM" plus encode_MD5 of the device id.
        val expected = "SM" + Base64Utils.encode_MD5(SmAntiFraud.getDeviceId())
        val smid = StandIn.awaitValue { QuamedexGameCore.instance.hostAppInfo.smid?.takeIf { it == expected } }
        assertEquals(expected, smid)
    }

    @Test
    fun aSealedBodyIsParsedAndACutOneIsAnEncryptionError() {
        val decryptor = object : EncryptionCallback {
            override fun doResponseDecrypt(responseBody: String) = HashUtils.decrypt(responseBody, BuildConfig.APPID)
        }
        val converter = GsonResponseBodyConverter(Gson(), Gson().getAdapter(JsonObject::class.java), decryptor)
        // encrypt returns Base64, so it is decoded to bytes first. Dropping three bytes and
        // re-encoding gives valid Base64 that fails to decrypt, and the converter must throw
        // EncryptionException.
        val sealed = Base64.decode(HashUtils.encrypt("{\"status\":10000}", BuildConfig.APPID), Base64.NO_WRAP)
        val cut = Base64.encodeToString(sealed.copyOf(sealed.size - 3), Base64.NO_WRAP)
        assertThrows(EncryptionException::class.java) { converter.convert(cut.toResponseBody()) }
        val whole = Base64.encodeToString(sealed, Base64.NO_WRAP)
        val plain = converter.convert(whole.toResponseBody()) as JsonObject
        assertEquals(10000, plain.get("status").asInt)
    }

    @Test
    fun legacyDownloadStatusAndVboxChoiceMoveIntoMmkvOnce() = runBlocking {
        val app = StandIn.app()
        val cache = QLCache(app)
        val dataStore = QLCache.DataStoreCache(app)
        val sgame = "com.tencent.tmgp.sgame"
        dataStore.dataStore.edit { it[intPreferencesKey("wzry_vbox_download_status")] = 2 }
        // The first read moves the old value 2 out of DataStore, and the second read proves it was
        // kept elsewhere.
        assertEquals(2, cache.getGameDownloadStatusSync(sgame))
        assertFalse(dataStore.containsKey("wzry_vbox_download_status", ::intPreferencesKey))
        assertEquals(2, cache.getGameDownloadStatusSync(sgame))
        // The per-package key is moved the same way and replaces the earlier value, so 3 wins over
        // 2.
        dataStore.dataStore.edit { it[intPreferencesKey("download_status_$sgame")] = 3 }
        assertEquals(3, cache.getGameDownloadStatusSync(sgame))
        assertFalse(dataStore.containsKey("download_status_$sgame", ::intPreferencesKey))
        assertEquals(3, cache.getGameDownloadStatusSync(sgame))
        dataStore.dataStore.edit { it[booleanPreferencesKey("hasSelectedVbox24")] = true }
        assertTrue(cache.hasSelectedVbox24())
        assertTrue(cache.hasSelectedVbox24())
        cache.setGameDownloadStatus("com.example.arena", 3)
        assertTrue(cache.getGameDownloadStatusIsSuccess("com.example.arena"))
        // A null package reads as status 0.
        assertEquals(0, cache.getGameDownloadStatusSync(null))
    }

    @Test
    fun safeEnvReportsEveryCheckWithoutTheNativeLibrary() {
        val app = StandIn.app()
        // The first RISKY_PACKAGES entry becomes the only risky app found. Clearing cachedSafeEnv
        // forces a fresh report instead of one cached by an earlier test.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.topjohnwu.magisk" })
        SafeEnvHelper.cachedSafeEnv = null
        val json = JSONObject(SafeEnvHelper.getSafeEnvInfo(app))
        assertEquals("com.topjohnwu.magisk", json.getJSONArray("riskApps").getString(0))
        assertFalse(json.getBoolean("frida"))
        assertFalse(json.getBoolean("bootLoaderUnlock"))
        assertTrue(json.getBoolean("bootLoadIsUnKnown"))
        // Exactly 12 fields are expected; without the native library the boot-loader state is
        // reported as unknown, not unlocked.
        assertEquals(12, json.length())
        // a files directory outside the app's own data path is a container's; another user's is not
        assertTrue(json.getBoolean("isVirtualApp"))
        val secondUser = object : ContextWrapper(app) {
            override fun getFilesDir() = File("/data/user/10/${app.packageName}/files")
        }
        assertFalse(DFSafeVirtualAppChecker.isVirtualApp(secondUser))
    }
}
