package org.telrarex.keepliveproc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.telrarex.keepliveproc.log.Logger;

/**
 * Runs in the :daemon process; sticky, so the system restarts it (and its process) when killed.
 */
public class DaemonService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug("HHHH", "DaemonService onStartCommand");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
