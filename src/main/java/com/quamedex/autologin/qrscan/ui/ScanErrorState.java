/*
 * Singleton ScanState value for a scan that ended in error.
 */
package com.quamedex.autologin.qrscan.ui;

public final class ScanErrorState extends ScanState {
    public static final ScanErrorState INSTANCE = new ScanErrorState();
}
