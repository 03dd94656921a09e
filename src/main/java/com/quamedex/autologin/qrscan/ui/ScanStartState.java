/*
 * Singleton ScanState value for a scan that has just started.
 */
package com.quamedex.autologin.qrscan.ui;

public final class ScanStartState extends ScanState {
    public static final ScanStartState INSTANCE = new ScanStartState();
}
