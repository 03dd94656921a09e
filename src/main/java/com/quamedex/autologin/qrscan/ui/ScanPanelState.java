/*
 * Empty abstract base type for scan panel states; declares no members.
 */
package com.quamedex.autologin.qrscan.ui;

public abstract class ScanPanelState {
}
