/*
 * Singleton OverlayState value for a hidden overlay, compared by identity.
 */
package com.quamedex.autologin.qrscan.ui;

public final class OverlayHiddenState extends OverlayState {
    public static final OverlayHiddenState INSTANCE = new OverlayHiddenState();
}
