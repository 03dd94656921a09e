/*
 * Reports which of a fixed list of package names are installed. It asks the PackageManager for
 * each name in turn and collects the ones it resolves, in list order, into a JSON array that is
 * empty when none are found.
 */
package com.quamedex.safe.env;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONArray;

public class DFSafeRiskyAppChecker {
    /** Hooking frameworks, root managers and app cloners. */
    static final String[] RISKY_PACKAGES = {
            "de.robv.android.xposed.installer",
            "org.lsposed.manager",
            "com.topjohnwu.magisk",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.noshufou.android.su",
            "me.weishu.exp",
            "com.lbe.parallel.intl",
            "com.excelliance.dualaid",
            "io.va.exposed",
            "com.saurik.substrate",
            "re.frida.server"
    };

    /**
     * 检测已安装的风险应用
     */
    public static JSONArray getRiskyApp(Context context) {
        JSONArray found = new JSONArray();
        PackageManager pm = context.getPackageManager();
        for (String pkg : RISKY_PACKAGES) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so reaching the put means the package is present; flag 0 asks for no extra
                // detail.
                pm.getPackageInfo(pkg, 0);
                found.put(pkg);
            } catch (PackageManager.NameNotFoundException ignored) {
                // not installed
            }
        }
        return found;
    }
}
