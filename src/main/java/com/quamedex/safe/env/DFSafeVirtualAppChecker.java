package com.quamedex.safe.env;

import android.content.Context;

public class DFSafeVirtualAppChecker {
    /**
     * 检测应用的运行目录 /data/user/0/包名/files
     */
    public static boolean isVirtualApp(Context context) {
        // Exact string match, so any other files directory, including one under another user's
        // /data/user path, is reported as virtual.
        String absFilePath = context.getFilesDir().getAbsolutePath();
        String runPath = "/data/user/0/" + context.getPackageName() + "/files";
        if (!absFilePath.equals(runPath)) {
            return true;
        } else {
            return false;
        }
    }
}
