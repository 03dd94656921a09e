/*
 * Reads app facts from Android: a raw resource as text or as one key of its JSON, the debuggable
 * flag, the version name and code, the developer-options setting and a manifest meta-data string.
 * The methods keep no state, and each reads only through the context it is given.
 */
package com.elbetor.ra

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import org.json.JSONObject

class AppUtils {

    /** The value of key in the JSON of a raw resource, or "" when it is absent. */
    fun getRawConfigByName(context: Context, resId: Int, key: String): String =
        runCatching { JSONObject(loadAppResourcesFromRaw(context, resId)).optString(key) }.getOrDefault("")

    /**
     * Reads the whole raw resource as UTF-8 text and closes the stream afterwards;
     * getRawConfigByName parses this text as JSON.
     */
    fun loadAppResourcesFromRaw(context: Context, resId: Int): String =
        context.resources.openRawResource(resId).bufferedReader().use { it.readText() }

    /**
     * True when the FLAG_DEBUGGABLE bit is set in the application flags, that is, when the APK was
     * built debuggable.
     */
    fun isDebug(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /** (versionName, versionCode) of this app. */
    fun getAppVersionInfo(context: Context): Pair<String, Number> {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // From Android P (API 28) this reads the long version code, which also holds the high
        // version bits; older releases only have the int versionCode.
        val code: Number = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode
        return Pair(info.versionName ?: "", code)
    }

    fun isDeveloperModeEnabled(context: Context): Boolean =
        Settings.Global.getInt(context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0

    /**
     * Null when the application has no meta-data bundle or when no string is stored under key.
     */
    fun getMetaData(context: Context, key: String): String? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.getString(key)
}
