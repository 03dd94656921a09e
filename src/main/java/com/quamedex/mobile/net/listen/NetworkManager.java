/*
 * Process-wide singleton that registers one ConnectivityManager network callback for the
 * Application and forwards observer registration to that callback. init must run first: until the
 * callback is registered, registerObserver and unregisterObserver do nothing, and getApplication
 * throws. unregisterAllObservers removes the system callback and its observers and clears the
 * flag, but application stays set, so a later init returns early without registering again.
 */
package com.quamedex.mobile.net.listen;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;

public class NetworkManager {
    public static final String LOG_TAG = "----NetworkManager->>>>";
    static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * volatile lets the double-checked locking in getDefault see a fully constructed instance.
     */
    private static volatile NetworkManager networkManager = null;
    private Application application;
    private NetworkChangeBroadcastReceiver networkChangeBroadcastReceiver;
    private boolean networkStateCallBackRegistered = false;
    private NetworkStateCallBackImpl networkStateCallBack;
    private boolean networkStateReceiverRegistered = false;

    private NetworkManager() {
        this.networkStateCallBack = new NetworkStateCallBackImpl();
    }

    /**
     * The unlocked null test skips locking once the instance exists; the second test inside the
     * lock stops two racing threads from both constructing one.
     */
    public static NetworkManager getDefault() {
        if (networkManager == null) {
            synchronized (NetworkManager.class) {
                if (networkManager == null) {
                    networkManager = new NetworkManager();
                }
            }
        }
        return networkManager;
    }

    public Application getApplication() {
        if (application == null) {
            throw new RuntimeException("application 未初始化");
        }
        return application;
    }

    public void init(final Application application) {
        // Only the first call takes effect; later calls, even with another Application, return
        // here.
        if (this.application != null) {
            return;
        }
        this.application = application;
        // A failure while registering is printed and leaves the registered flag false, so observer
        // calls stay no-ops.
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null && !this.networkStateCallBackRegistered) {
                NetworkRequest networkRequest = new NetworkRequest.Builder().build();
                connectivityManager.registerNetworkCallback(networkRequest, this.networkStateCallBack);
                this.networkStateCallBackRegistered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerObserver(Object observer) {
        if (this.networkStateCallBackRegistered) {
            this.networkStateCallBack.registerObserver(observer);
        }
    }

    public void unregisterAllObservers() {
        if (this.networkStateCallBackRegistered) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) this.application.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    connectivityManager.unregisterNetworkCallback(this.networkStateCallBack);
                }
                // The flag is cleared only after unregisterNetworkCallback returns; if that call
                // throws, the flag stays true and the observers are kept.
                this.networkStateCallBackRegistered = false;
                this.networkStateCallBack.unregisterAllObservers();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void unregisterObserver(Object observer) {
        if (this.networkStateCallBackRegistered) {
            this.networkStateCallBack.unregisterObserver(observer);
        }
    }
}
