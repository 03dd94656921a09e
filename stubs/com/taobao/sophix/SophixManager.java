package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.listener.PatchLoadStatusListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the hot-patch service's manager. It keeps the settings it is given; there is no
 * patch service to ask, so a patch query always ends in "no new patch".
 */
public class SophixManager {
    /** The status a query reports when the service has no newer patch. */
    public static final int CODE_NO_NEW_PATCH = 6;
    private static final SophixManager INSTANCE = new SophixManager();
    private String appVersion;
    private List<String> tags = new ArrayList<>();
    private PatchLoadStatusListener listener;
    private boolean initialized;

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application context) {
        return this;
    }

    public SophixManager setUsingEnhance(boolean usingEnhance) {
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public SophixManager setSecretMetaData(String idSecret, String appSecret, String rsaSecret) {
        return this;
    }

    public SophixManager setEnableDebug(boolean enableDebug) {
        return this;
    }

    public SophixManager setEnableFullLog() {
        return this;
    }

    public SophixManager setTags(List<String> tags) {
        this.tags = new ArrayList<>(tags);
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public void initialize() {
        initialized = true;
    }

    public void queryAndLoadNewPatch() {
        if (initialized && listener != null) {
            listener.onLoad(0, CODE_NO_NEW_PATCH, "no new patch for " + appVersion + " " + tags, 0);
        }
    }
}
