package com.github.shadowsocks;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.reflect.KClass;

/**
 * Stand-in for the VPN core, a device that cannot run here. Starting it reports Connecting, then
 * Connected, to the connected callbacks, as the real core does once its tunnel is up; a start whose
 * active profile names no server comes up with nothing and reports Stopped, as does stopping it.
 * No traffic is tunnelled.
 */
public final class Core {
    public static String CUSTOM_RULES_USER_URL = "";
    public static String CUSTOM_RULES_USER_URL_WITH_CONTENT = "";
    private static final List<ShadowsocksConnection.Callback> callbacks = new CopyOnWriteArrayList<>();
    private static Application app;

    private Core() {
    }

    public static void init(Application application, KClass<?> configureActivity) {
        app = application;
    }

    public static void updateNotificationChannels() {
    }

    public static void addCallback(ShadowsocksConnection.Callback callback) {
        callbacks.add(callback);
    }

    public static void removeCallback(ShadowsocksConnection.Callback callback) {
        callbacks.remove(callback);
    }

    public static void startService() {
        if (app == null) {
            throw new kotlin.UninitializedPropertyAccessException("Core.init has not run");
        }
        report(BaseService.State.Connecting);
        List<Profile> active = ProfileManager.getActiveProfiles();
        report(active == null || active.get(0).host.isEmpty() ? BaseService.State.Stopped : BaseService.State.Connected);
    }

    public static void stopService() {
        if (app == null) {
            throw new kotlin.UninitializedPropertyAccessException("Core.init has not run");
        }
        report(BaseService.State.Stopped);
    }

    private static void report(BaseService.State state) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ShadowsocksConnection.Callback callback : callbacks) {
                callback.stateChanged(state, "ql", null);
            }
        });
    }
}
