package com.taobao.sophix.listener;

/** Stand-in for the hot-patch service: told how each patch load or query ended. */
public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
