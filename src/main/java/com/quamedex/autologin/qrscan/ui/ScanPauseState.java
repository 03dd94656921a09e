/*
 * Singleton ScanState value for a paused scan; one shared INSTANCE.
 */
package com.quamedex.autologin.qrscan.ui;

public final class ScanPauseState extends ScanState {
    public static final ScanPauseState INSTANCE = new ScanPauseState();
}
