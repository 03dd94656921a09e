package com.github.shadowsocks.aidl;

import android.content.Context;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;

/** Stand-in for the VPN core's service connection: it hands the core's state changes to a callback. */
public class ShadowsocksConnection {
    private Callback callback;

    public interface Callback {
        void stateChanged(BaseService.State state, String profileName, String msg);
    }

    public void connect(Context context, Callback callback) {
        this.callback = callback;
        Core.addCallback(callback);
    }

    public void disconnect(Context context) {
        if (callback != null) {
            Core.removeCallback(callback);
            callback = null;
        }
    }
}
