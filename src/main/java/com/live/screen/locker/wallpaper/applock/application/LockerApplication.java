/*
 * Application entry point. In the main process only, it registers the shared screen and home-key
 * receivers, starts LockerService and sets up analytics, ads, remote config and attribution; other
 * processes only record the static context. How the service starts depends on the API level: a
 * plain startService below Android O, and the inherited daemon start from O on. If the first
 * attempt throws, it retries once after a second. registerScreenReceiver repeats the receiver
 * registration and service start, but skips both when the service is already listed as running.
 * getProxy lazily builds one video cache proxy server, held on the application object.
 */
package com.live.screen.locker.wallpaper.applock.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.appsflyer.AppsFlyerLib;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.gms.ads.MobileAds;
import com.live.screen.locker.wallpaper.applock.config.AbTestHelper;
import com.live.screen.locker.wallpaper.applock.config.ConfigManager;
import com.live.screen.locker.wallpaper.applock.config.IpLocationTracker;
import com.live.screen.locker.wallpaper.applock.locker.LockerService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.telrarex.keepliveproc.LiveApplication;
import org.litepal.LitePal;

import java.util.List;

public class LockerApplication extends LiveApplication {


    private static Context appContext;

    private HttpProxyCacheServer proxy;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed before any class in a secondary dex is used, so it comes
        // before the database library setup. Both run in attachBaseContext, which is before
        // onCreate.
        MultiDex.install(base);
        LitePal.initialize(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in every process, so getAppContext() returns this context wherever it is called.
        appContext = this;

        // Receivers, the service start and SDK setup are limited to the main process, so other
        // processes of the app neither register a second set of receivers nor initialize the SDKs
        // again.
        if (isMainProcess()) {
            org.telrarex.keepliveproc.log.Logger.logDebug("HHHH", "-----LockerApplication onCreate isMainService-----");

            LockerScreenReceiver.getInstance().registerReceivers(this);

            try {
                // Below API 26 a background startService is permitted. From 26 on, the start goes
                // through the inherited daemon path instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    org.telrarex.keepliveproc.log.Logger.logDebug("HHHH", "-----LockerApplication onCreate start LockerService-----");
                    startService(new Intent(getApplicationContext(), LockerService.class));
                } else {
                    org.telrarex.keepliveproc.log.Logger.logDebug("HHHH", "-----LockerApplication onCreate start LockerService-----2");
                    startDaemonService(getApplicationContext(), LockerService.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure, one retry of the same branch is posted to this thread's looper 1000
                // ms later. A failure of the retry is only printed, and nothing further is
                // scheduled.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                org.telrarex.keepliveproc.log.Logger.logDebug("HHHH", "-----LockerApplication onCreate start LockerService-----");
                                startService(new Intent(getApplicationContext(), LockerService.class));
                            } else {
                                org.telrarex.keepliveproc.log.Logger.logDebug("HHHH", "-----LockerApplication onCreate start LockerService-----2");
                                startDaemonService(getApplicationContext(), LockerService.class);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }

            // umeng analytics
            UMConfigure.init(getApplicationContext(), "YOUR_UMENG_APP_KEY", "Google",
                    UMConfigure.DEVICE_TYPE_PHONE, null);
            MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);


            // 初始化广告、配置及归因sdk
            initSdks();
        }
    }

    /**
     * 初始化广告sdk、配置项、af等
     */
    private void initSdks() {
        // The SDK calls run in order inside one try block, so an exception from any one of them
        // skips every call after it. Catching Throwable as well keeps Errors, such as a missing
        // class, from ending app start.
        try {
            MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
            ConfigManager.getInstance().init(this);
            IpLocationTracker.refreshIpInfo(this);
            AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", AbTestHelper.createAttributionListener(this), getApplicationContext());
            AppsFlyerLib.getInstance().startTracking(this);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        // Receivers were registered only in the main process, so only that process unregisters
        // them.
        if (isMainProcess()) {
            LockerScreenReceiver.getInstance().unregisterReceivers(this);
        }
        super.onTerminate();
    }

    /**
     * Builds one proxy cache server per application object on first use and reuses it afterwards; this is not
     * synchronized. The context must belong to this app, or the cast throws ClassCastException.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        LockerApplication app = (LockerApplication) context.getApplicationContext();
        if (app.proxy == null) {
            HttpProxyCacheServer proxy = app.newProxy();
            app.proxy = proxy;
            return proxy;
        }
        return app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }

    @Override
    public void registerScreenReceiver() {
        org.telrarex.keepliveproc.log.Logger.logDebug("HHHH", "-----LockerApplication registerKeepLiveService-----");
        // For this top-level class, getCanonicalName equals the class name the activity manager
        // reports. A running LockerService therefore skips both the receiver registration and the
        // start below.
        if (!isServiceRunning(LockerService.class.getCanonicalName())) {
            LockerScreenReceiver.getInstance().registerReceivers(this);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                org.telrarex.keepliveproc.log.Logger.logDebug("HHHH", "-----LockerApplication start LockerService-----");
                startService(new Intent(getApplicationContext(), LockerService.class));
            } else {
                org.telrarex.keepliveproc.log.Logger.logDebug("HHHH", "-----LockerApplication start LockerService-----2");
                startDaemonService(getApplicationContext(), LockerService.class);
            }
        } else {
            org.telrarex.keepliveproc.log.Logger.logDebug("HHHH", "-----LockerApplication registerKeepLiveService Service is alive-----");
        }
    }

    /**
     * Does nothing; the receivers are unregistered only by onTerminate in the main process.
     */
    @Override
    public void unregisterScreenReceiver() {

    }

    /**
     * Scans every running service the activity manager reports for an exact class-name match. It
     * returns false when there is no application context or no match. From API 26 the list holds
     * only the caller's own services, which is enough for checking this app's service.
     */
    public boolean isServiceRunning(String className) {
        if (getApplicationContext() != null) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> list = activityManager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo runningServiceInfo : list) {
                if (className.equals(runningServiceInfo.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null until this application's onCreate has run in the current process.
     */
    public static Context getAppContext() {
        return appContext;
    }
}
