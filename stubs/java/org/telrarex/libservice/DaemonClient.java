// Stand-in for the keep-alive daemon library's DaemonClient (org.telrarex.libservice is not served): no native processes.
package org.telrarex.libservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class DaemonClient {
    private final DaemonConfigurations configurations;
    private final String processName;
    private final String packageName;

    public DaemonClient(DaemonConfigurations configurations, String processName, String packageName) {
        this.configurations = configurations;
        this.processName = processName;
        this.packageName = packageName;
    }

    /** In either kept-alive process: starts the partner process's service and tells the listener. */
    public void onAttachBaseContext(Context base) {
        if (configurations == null || processName == null) return;
        if (processName.equals(configurations.PERSISTENT_CONFIG.PROCESS_NAME)) {
            startService(base, configurations.DAEMON_ASSISTANT_CONFIG.SERVICE_NAME);
            if (configurations.LISTENER != null) configurations.LISTENER.onPersistentStart(base);
        } else if (processName.equals(configurations.DAEMON_ASSISTANT_CONFIG.PROCESS_NAME)) {
            startService(base, configurations.PERSISTENT_CONFIG.SERVICE_NAME);
            if (configurations.LISTENER != null) configurations.LISTENER.onDaemonAssistantStart(base);
        }
    }

    private void startService(Context context, String serviceName) {
        try {
            context.startService(new Intent().setComponent(new ComponentName(packageName, serviceName)));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
