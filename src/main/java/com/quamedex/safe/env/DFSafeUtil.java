/*
 * Two one-shot device checks: whether a debugger is attached or awaited, and whether the global
 * adb setting is on.
 */
package com.quamedex.safe.env;

import android.content.Context;
import android.os.Debug;
import android.provider.Settings;

public class DFSafeUtil {
    /**
     * 检测是否连接调试器
     */
    public static boolean isDebugConnection() {
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger();
    }

    /**
     * 检测是否开启USB调试
     */
    public static boolean isAdbEnable(Context context) {
        // A missing setting reads as 0, meaning off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;
    }
}
