/*
 * Restarts the daemon service through LiveApplication.startDaemonService on each screen-on or
 * screen-off broadcast, and logs the action of every broadcast it receives.
 */
package org.telrarex.keepliveproc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.telrarex.keepliveproc.log.Logger;
import org.telrarex.keepliveproc.service.DaemonService;

/**
 * Screen on/off wakes the daemon service again, in case its process was killed.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug("HHHH", "ScreenStateReceiver onReceive:" + intent.getAction());
        // The constant is on the left of equals, so a broadcast with a null action is logged and
        // ignored without throwing. Both screen actions lead to the same start call, so a start is
        // requested on every screen change.
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) || Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            LiveApplication.startDaemonService(context, DaemonService.class);
        }
    }
}
