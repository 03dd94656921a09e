package com.quamedex.sdk.identity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the maker's device-identity SDK: two device ids, made once and kept on the device.
 */
public class DFIdentity {
    public static final class Manager {
        private static String xDid1;
        private static String xDid2;

        private Manager() {
        }

        public static synchronized void init(Context context) {
            SharedPreferences prefs = context.getSharedPreferences("df_identity", Context.MODE_PRIVATE);
            xDid1 = idFor(prefs, "xdid1");
            xDid2 = idFor(prefs, "xdid2");
        }

        private static String idFor(SharedPreferences prefs, String key) {
            String id = prefs.getString(key, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(key, id).apply();
            }
            return id;
        }

        public static synchronized boolean isInit() {
            return xDid1 != null;
        }

        public static synchronized String getXDid1() {
            return xDid1;
        }

        public static synchronized String getXDid2() {
            return xDid2;
        }
    }
}
