package com.xuexiang.xupdate.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for the update framework's helpers. */
public final class UpdateUtils {
    private UpdateUtils() {
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
