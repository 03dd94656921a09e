/*
 * Treats the device as rooted on either of two signals: build tags containing test-keys, or any
 * file existing at one of the fixed su or Superuser.apk paths.
 */
package com.quamedex.safe.env;

import android.os.Build;

import java.io.File;

public class DFSafeRootChecker {
    static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su", "/system/app/Superuser.apk"
    };

    /**
     * 检测是否root：su 可执行文件，或测试签名的系统
     */
    public static boolean isRootSystem() {
        String tags = Build.TAGS;
        // The null check keeps a missing tag string from throwing; a match returns before any file
        // is checked.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
