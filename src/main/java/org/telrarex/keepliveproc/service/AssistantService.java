/*
 * Service that only logs each start and, by returning START_STICKY, asks the system to recreate it
 * after its process is killed.
 */
package org.telrarex.keepliveproc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.telrarex.keepliveproc.log.Logger;

/**
 * Runs in the :assistant process, the daemon's partner; sticky like DaemonService.
 */
public class AssistantService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug("HHHH", "AssistantService onStartCommand");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new plain Binder with no methods, so a client gets a connection to this
        // service and no interface to call.
        return new Binder();
    }
}
