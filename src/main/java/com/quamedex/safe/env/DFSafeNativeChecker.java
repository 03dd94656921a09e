/*
 * Bridges to a native library that reports Frida and Xposed hooking and a boot state. init loads
 * the library through ReLinker, and the load listener records the outcome in the static soLoaded
 * flag. The hooking queries on the singleton return false until that flag is true, so init must
 * run first for them to report anything. A Java-side Xposed class probe, a process-kill helper and
 * a comma-joining helper sit alongside.
 */
package com.quamedex.safe.env;

import android.content.Context;
import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;

public class DFSafeNativeChecker {
    public static final String libraryName = "dfenvcheck";
    /**
     * Lazily created by getInstance with a synchronized double check; the class keeps no
     * per-instance state.
     */
    private static DFSafeNativeChecker instance;
    /**
     * Shared by all callers. It is set only by the ReLinker listener, true on load success and
     * false on failure.
     */
    static boolean soLoaded = false;

    public static DFSafeNativeChecker getInstance() {
        if (instance == null) {
            synchronized (DFSafeNativeChecker.class) {
                if (instance == null) {
                    instance = new DFSafeNativeChecker();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the native library with no extra listener. This must be called before the native
     * methods or the hooking queries can return real results.
     */
    public static void init(Context context) {
        loadSOLibrary(context, null);
    }

    /**
     * Ends the current process by killing its own pid.
     */
    private static void ExitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Tries to load and instantiate two Xposed classes through the system class loader, logging
     * and ignoring any Throwable. It returns true if either instantiation yields an object.
     */
    private static boolean jniCallJava() {
        boolean hasHook = false;
        try {
            hasHook = ClassLoader.getSystemClassLoader()
                    .loadClass("de.robv.android.xposed.XposedHelpers").newInstance()
                    != null;
        } catch (Throwable e) {
            Log.e("__SC__", e.toString() + "");
        }
        try {
            // The trailing OR keeps a true result from the first probe when this second probe
            // returns false.
            hasHook = ClassLoader.getSystemClassLoader()
                    .loadClass("de.robv.android.xposed.XposedBridge").newInstance()
                    != null || hasHook;
        } catch (Throwable e) {
            Log.e("__SC__", e.toString() + "");
        }
        return hasHook;
    }

    /**
     * Joins with a comma unless source is empty; for example, append("", "a") gives "a" and
     * append("a", "b") gives "a,b".
     */
    public static String append(String source, String target) {
        StringBuilder xResult = new StringBuilder(source);
        if (!source.equals(""))
            xResult.append(",");
        xResult.append(target);
        return xResult.toString();
    }

    private static void loadSOLibrary(final Context context, final ReLinker.LoadListener delegate) {
        // The library name and the version string passed to ReLinker both embed
        // ENV_CHECK_SO_VERSION, so each build version loads its own library file.
        ReLinker
                .loadLibrary(context, libraryName + BuildConfig.ENV_CHECK_SO_VERSION, String.valueOf(BuildConfig.ENV_CHECK_SO_VERSION), new ReLinker.LoadListener() {
                    @Override
                    public void success() {
                        soLoaded = true;
                        Log.d("df_hook_check", "load so SUCCEED!");
                        // The optional delegate is told about the outcome only after soLoaded has
                        // been updated.
                        if (delegate != null) {
                            delegate.success();
                        }
                    }

                    @Override
                    public void failure(Throwable t) {
                        soLoaded = false;
                        Log.e("df_hook_check", "load so FAIL! ", t);
                        if (delegate != null) {
                            delegate.failure(t);
                        }
                    }
                });
    }

    public boolean isFridaHooking() {
        // The check is skipped until the library has loaded, so calling the native method early
        // cannot fail to link; the result is false instead.
        if (soLoaded) {
            return isfridahooking();
        }
        return false;
    }

    public boolean isXposedHooking() {
        if (soLoaded) {
            return isxposedhooking();
        } else {
            return false;
        }
    }

    public static native boolean isfridahooking();

    public static native boolean isxposedhooking();

    /**
     * Exposed directly with no soLoaded check, so calling it before a successful load fails at
     * link time.
     */
    public static native int bootLoadState();

}
