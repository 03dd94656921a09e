package com.github.shadowsocks.preference;

/** Stand-in for the VPN core's settings store, which keeps nothing here. */
public final class DataStore {
    private DataStore() {
    }

    public static void initGlobal() {
    }
}
