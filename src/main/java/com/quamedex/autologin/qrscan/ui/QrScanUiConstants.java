/*
 * Holds the default step index, zero, on a BaseViewModel subclass.
 */
package com.quamedex.autologin.qrscan.ui;

import com.quamedex.autologin.core.arch.BaseViewModel;

public final class QrScanUiConstants extends BaseViewModel {
    public static final int DEFAULT_STEP = 0;
}
