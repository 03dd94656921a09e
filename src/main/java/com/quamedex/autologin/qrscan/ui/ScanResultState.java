/*
 * Singleton ScanState value for a scan that produced a result.
 */
package com.quamedex.autologin.qrscan.ui;

public final class ScanResultState extends ScanState {
    public static final ScanResultState INSTANCE = new ScanResultState();
}
