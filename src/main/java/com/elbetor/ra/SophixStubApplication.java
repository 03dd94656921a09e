/*
 * Sets up the hot-patch library before the real application starts. attachBaseContext initializes
 * the patch manager with the installed version name and the build-type and version-type tags. A
 * load-status listener sets the shared static flag has_main for status codes outside a fixed set.
 * The nested stub class, through its entry annotation, names App as the application that runs
 * behind this one.
 */
package com.elbetor.ra;

import android.content.Context;
import android.util.Log;

import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

import java.util.Arrays;

public class SophixStubApplication extends SophixApplication {
    /**
     * Starts false and is only ever set to true, by the listener below; nothing here resets it.
     */
    public static Boolean has_main = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext because getPackageManager needs the base context to
        // be attached.
        initSophix();
    }

    private void initSophix() {
        // Kept as the reported version when the package lookup throws.
        String version = "0.0.0";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ex) {
        }
        SophixManager.getInstance().setContext(this)
                .setUsingEnhance(true)
                .setAppVersion(version)
                .setSecretMetaData(null, null, null)
                .setEnableDebug(new AppUtils().isDebug(this))
                .setEnableFullLog()
                .setTags(Arrays.asList(BuildConfig.BUILD_TYPE, BuildConfig.VERSION_TYPE))
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
                        Log.i("SophixStubApplication", code + " " + info);
                        // Every status code except these marks has_main
                        switch (code) {
                            case 1:
                            case 4:
                            case 12:
                            case 18:
                            case 100:
                                break;
                            // For example, code 12 leaves has_main as it is, while code 2 sets it
                            // to true.
                            default:
                                if (!has_main) {
                                    has_main = true;
                                }
                                break;
                        }
                    }
                }).initialize();
    }

    @SophixEntry(App.class)
    static class RealApplicationStub {

    }
}
