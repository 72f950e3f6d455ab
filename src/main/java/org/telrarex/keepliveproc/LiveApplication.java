/*
 * Application that splits start-up work by the process it runs in, on top of a DaemonClient
 * configured with a daemon process and an assistant process. attachBaseContext runs first. It
 * derives both process names from the package name, reads the current process name from /proc, and
 * builds the DaemonClient with configurations pairing each process name with its service and
 * receiver classes. onCreate then matches the current name against those names. Only in the main
 * process does it store the application context and start DaemonService, binding as well as
 * starting on Android O and later. The screen on/off receiver is registered only on request and
 * unregistered on terminate in the main process.
 */
package org.telrarex.keepliveproc;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

import org.telrarex.keepliveproc.service.AssistantReceiver;
import org.telrarex.keepliveproc.service.AssistantService;
import org.telrarex.keepliveproc.service.DaemonReceiver;
import org.telrarex.keepliveproc.service.DaemonService;
import org.telrarex.keepliveproc.log.Logger;
import org.telrarex.libservice.DaemonClient;
import org.telrarex.libservice.DaemonConfigurations;

public class LiveApplication extends Application {

    /**
     * Set only in the main-process branch of onCreate; stays null in the daemon and assistant
     * processes.
     */
    static Context appContext;
    /**
     * Static and assigned only while null, so the first value derived in attachBaseContext stays
     * for the life of the process.
     */
    public static String daemonProcessName;
    public static String assistantProcessName;
    private ScreenStateReceiver receiver = null;
    private DaemonClient daemonClient;

    /**
     * After attachBaseContext this holds the /proc cmdline name, e.g. the bare package name in the
     * main process or the package plus ":daemon" in the daemon process.
     */
    private String currentProcessName = "";
    private String packageName = "";
    /**
     * Kept as a field so releaseIO() can close it if readProcessName() failed partway.
     */
    private java.io.BufferedReader reader;

    @Override
    public void onCreate() {
        super.onCreate();

        // The daemon and assistant names start with the package name, so they are tested before
        // the plain package prefix; in the reverse order every process would take the main branch.
        if (currentProcessName.startsWith(daemonProcessName)) {
            Logger.logDebug("HHHH", "LiveApplication onCreate 1:" + daemonProcessName);
        } else if (currentProcessName.startsWith(assistantProcessName)) {
            Logger.logDebug("HHHH", "LiveApplication onCreate 2:" + assistantProcessName);
        } else if (currentProcessName.startsWith(packageName)) {

            Logger.logDebug("HHHH", "LiveApplication onCreate 3:" + packageName);
            appContext = this.getApplicationContext();

            // Below Android O a plain startService is used; from O on, the helper also binds.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Logger.logDebug("HHHH", "-----LiveApplication start DaemonService-----" );
                startService(new Intent(appContext, DaemonService.class));
            } else  {
                Logger.logDebug("HHHH", "-----LiveApplication start DaemonService-----2");
                startDaemonService(appContext, DaemonService.class);
            }

        }

    }

    /**
     * Falls back to the given context when getApplicationContext() returns null, and only logs
     * when the context itself is null. Any exception or error from bind or start is printed and
     * swallowed.
     */
    protected static void startDaemonService(Context context, Class cls) {
        Context appContext = null;
        if (context != null) {
            appContext = context.getApplicationContext();

            if (appContext == null) {
                Logger.logInfo("HHHH", "LiveApplication startForegroundLockerService appContext is null!");
                appContext = context;
            }

            try {
                // The empty connection exists only for BIND_AUTO_CREATE. It is never unbound, so
                // the service stays created while this process holds the binding. The bind comes
                // first, so a start refused in the background does not skip it.
                appContext.bindService(new Intent(appContext, cls), new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, BIND_AUTO_CREATE);
                appContext.startService(new Intent(appContext, cls));

            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            Logger.logInfo("HHHH", "LiveApplication startForegroundLockerService context is null!");
        }
    }


    public boolean isMainProcess() {
        // An exact match, unlike the prefix tests in onCreate, so a name such as package:daemon
        // does not count as the main process.
        return currentProcessName.equals(packageName);
    }

    @Override
    public void onTerminate() {
        Logger.logWarn("HHHHH","LiveApplication -------onTerminate---------");
        // unregisterScreenReceiver ignores a null receiver, so this is a no-op when nothing was
        // registered.
        if (isMainProcess()) {
            unregisterScreenReceiver();
        }

        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Logger.logWarn("HHHHH","LiveApplication -------attachBaseContext---------:" + getPackageName());
        // attachBaseContext runs before onCreate, so these names are ready for the process checks
        // there and for createDaemonConfigurations below.
        if (daemonProcessName == null) {
            daemonProcessName = getPackageName() + ":daemon";
        }
        if (assistantProcessName == null) {
            assistantProcessName = getPackageName() + ":assistant";
        }

        // Both names must be known before DaemonClient is built, since its constructor takes them.
        currentProcessName = readProcessName();
        packageName = base.getPackageName();
        // readProcessName closes the reader on success; this covers the path where reading threw
        // and left it open.
        releaseIO();
        daemonClient = new DaemonClient(createDaemonConfigurations(), currentProcessName, packageName);
        daemonClient.onAttachBaseContext(base);
    }

    public void unregisterScreenReceiver(){
        Logger.logDebug("HHHH","unregisterLockerReceiver: ");
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void registerScreenReceiver(){
        Logger.logDebug("HHHH","---------registerLockerReceiver----------------receiver:" + (receiver != null));
        // The guard keeps a second call from registering a duplicate. The instance is kept so the
        // same receiver can be unregistered later.
        if (receiver == null) {
            receiver = new ScreenStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1000);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);

            registerReceiver(receiver, filter);
        }
    }


    // reads the current process name from /proc/<pid>/cmdline
    protected String readProcessName() {
        try {
            Logger.logInfo("WWWWWW", "===DaemonClient==getProcessName===" + android.os.Process.myPid());
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            Logger.logInfo("WWWWWW", "===DaemonClient==getProcessName===file==" + file.getAbsolutePath());
            reader = new java.io.BufferedReader(new java.io.FileReader(file));
            // cmdline holds the process name followed by NUL bytes. trim() strips trailing NULs
            // because trim removes every character at or below the space code.
            String processName = reader.readLine().trim();
            reader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void releaseIO() {
        Logger.logInfo("WWWWWW", "===DaemonClient==releaseIO===" + android.os.Process.myPid());
        if (reader != null) {

            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            reader = null;
        }
    }

    private DaemonConfigurations createDaemonConfigurations() {
        Logger.logWarn("HHHHH","LiveApplication -------createDaemonConfigurations---------");
        // Each configuration ties a process name to the canonical names of the service and
        // receiver meant to run in it.
        DaemonConfigurations.DaemonConfiguration daemonConfiguration = new DaemonConfigurations.DaemonConfiguration(daemonProcessName, DaemonService.class.getCanonicalName(), DaemonReceiver.class.getCanonicalName());
        DaemonConfigurations.DaemonConfiguration assistantConfiguration = new DaemonConfigurations.DaemonConfiguration(assistantProcessName, AssistantService.class.getCanonicalName(), AssistantReceiver.class.getCanonicalName());
        DaemonConfigurations.DaemonListener listener = new DaemonListenerImpl();
        return new DaemonConfigurations(daemonConfiguration, assistantConfiguration, listener);
    }

    /**
     * Only onPersistentStart logs; the other two callbacks have empty bodies.
     */
    class DaemonListenerImpl implements DaemonConfigurations.DaemonListener {


        @Override
        public void onPersistentStart(Context context) {
            Logger.logInfo("HHHHH", "onPersistentStart");
        }

        @Override
        public void onDaemonAssistantStart(Context context) {

        }

        /**
         * 监听守护进程被杀
         */
        @Override
        public void onWatchDaemonDaed() {
        }
    }
}
