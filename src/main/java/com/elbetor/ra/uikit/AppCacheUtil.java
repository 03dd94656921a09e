/*
 * Wraps the private ra_app_cache preferences file with boolean and string getters and setters.
 * Every instance opens the same file, so a value written through one instance is read by the
 * others. A missing key reads as false or as an empty string.
 */
package com.elbetor.ra.uikit;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.GeneralSecurityException;

/** The app's own persistent settings: the privacy agreement and the sign-in refresh token. */
public class AppCacheUtil {
    private final SharedPreferences prefs;

    public AppCacheUtil(Context context) {
        prefs = context.getSharedPreferences("ra_app_cache", Context.MODE_PRIVATE);
    }

    public boolean GetBoolValue(String key) {
        return prefs.getBoolean(key, false);
    }

    public void SetBoolValue(String key, boolean value) {
        // apply writes to disk asynchronously, but the new value is visible in memory at once.
        prefs.edit().putBoolean(key, value).apply();
    }

    public String GetStringValue(String key) {
        return prefs.getString(key, "");
    }

    /**
     * commit writes synchronously and returns whether it succeeded; a failure becomes an
     * IOException here. This body never throws GeneralSecurityException.
     */
    public void SetStringValue(String key, String value) throws GeneralSecurityException, IOException {
        if (!prefs.edit().putString(key, value).commit()) {
            throw new IOException("Cannot save " + key);
        }
    }
}
