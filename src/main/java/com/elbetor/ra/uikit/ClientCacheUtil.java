package com.elbetor.ra.uikit;

import android.content.Context;
import android.content.SharedPreferences;

/** The H5 page's own key-value store. */
public class ClientCacheUtil {
    private final SharedPreferences prefs;

    public ClientCacheUtil(Context context) {
        prefs = context.getSharedPreferences("ra_client_cache", Context.MODE_PRIVATE);
    }

    public void SetValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** The stored value, or "" when there is none. */
    public String GetValue(String key) {
        return prefs.getString(key, "");
    }
}
