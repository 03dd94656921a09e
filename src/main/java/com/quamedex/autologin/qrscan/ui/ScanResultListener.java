/*
 * Callback for scan outcomes: onResult receives a code and message, onError a message.
 */
package com.quamedex.autologin.qrscan.ui;

public interface ScanResultListener {
    void onResult(int code, String message);

    void onError(String message);
}
