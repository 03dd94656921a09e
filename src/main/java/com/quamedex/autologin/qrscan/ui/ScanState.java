/*
 * Empty abstract base for the singleton scan state values in this package.
 */
package com.quamedex.autologin.qrscan.ui;

public abstract class ScanState {
}
