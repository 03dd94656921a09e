/*
 * Reports whether the JVM's HTTP proxy system properties name both a proxy host and a port.
 */
package com.quamedex.safe.env;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class DFSafeNetChecker {

    /**
     * 检测是否wifi代理抓包
     */
    public static boolean isWifiProxy(Context context) {
        String host = System.getProperty("http.proxyHost");
        String portStr = System.getProperty("http.proxyPort");
        // A missing port property becomes -1 and counts as no proxy. A non-numeric value throws
        // NumberFormatException.
        int port = Integer.parseInt((portStr != null ? portStr : "-1"));
        Log.e("__SC__", "current system proxy :" + host + ":" + port);
        return !TextUtils.isEmpty(host) && port != -1;
    }
}
