/*
 * Empty abstract base type for overlay state values such as OverlayHiddenState.
 */
package com.quamedex.autologin.qrscan.ui;

public abstract class OverlayState {
}
