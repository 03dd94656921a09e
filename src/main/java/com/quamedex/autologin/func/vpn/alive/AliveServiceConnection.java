/*
 * Publishes the bound service's binder into the shared static AliveServiceHolder.service when it
 * is an AliveBinder, and sets it to null on disconnect, so other code reads the current binder
 * from that holder.
 */
package com.quamedex.autologin.func.vpn.alive;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quamedex.autologin.common.ext.AppLogger;

public final class AliveServiceConnection implements ServiceConnection {
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // Any other binder type leaves the holder null instead of failing a cast.
            AliveServiceHolder.service = iBinder instanceof AliveBinder ? (AliveBinder) iBinder : null;
            AppLogger.INSTANCE.t("vpn").v("className=" + AliveServiceHolder.service + " onServiceConnected😁");
        } catch (Exception e) {
        }
    }

    public void onServiceDisconnected(ComponentName componentName) {
        AliveServiceHolder.service = null;
    }
}
