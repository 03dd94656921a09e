/*
 * Singleton ScanState value for a cancelled scan, compared against INSTANCE.
 */
package com.quamedex.autologin.qrscan.ui;

public final class ScanCancelState extends ScanState {
    public static final ScanCancelState INSTANCE = new ScanCancelState();
}
