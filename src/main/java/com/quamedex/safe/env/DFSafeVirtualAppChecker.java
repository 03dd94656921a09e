package com.quamedex.safe.env;

import android.content.Context;

import java.util.regex.Pattern;

public class DFSafeVirtualAppChecker {
    /**
     * 检测应用的运行目录 /data/user/0/包名/files
     */
    public static boolean isVirtualApp(Context context) {
        // Any user's /data/user/<id> path, or the legacy /data/data path, is the app's own; any
        // other files directory is reported as virtual.
        String absFilePath = context.getFilesDir().getAbsolutePath();
        String runPath = "/data/(user/\\d+|data)/" + Pattern.quote(context.getPackageName()) + "/files";
        if (!absFilePath.matches(runPath)) {
            return true;
        } else {
            return false;
        }
    }
}
