package com.quamedex.safe.env;

import android.util.Log;

/**
 * bootloader 状态检测类
 */
public class DFSafeBootLoadChecker {
    public static final int UNLOCKED = 1;
    public static final int LOCKED   = 0;
    public static final int UNKNOWN  = 2;

    /**
     * Returns the native value unchanged: 0 locked, 1 unlocked, 2 unknown. Any other value is
     * logged and still returned. Unknown, too, while the native library is not loaded.
     */
    static public int getBootloaderState() {
        int ret = DFSafeNativeChecker.soLoaded ? DFSafeNativeChecker.bootLoadState() : UNKNOWN;
        switch (ret) {
            case LOCKED:
                Log.e("__safe_env_", "bootloader锁定状态");
                break;
            case UNLOCKED:
                Log.e("__safe_env_", "bootloader未锁定状态");
                break;
            case UNKNOWN:
                Log.e("__safe_env_", "bootloader未知状态");
                break;
            default:
                Log.e("__safe_env_", "unknown error");
                break;
        }
        return ret;
    }
}
