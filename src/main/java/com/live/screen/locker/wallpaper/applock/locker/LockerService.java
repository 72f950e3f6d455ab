/*
 * Runs as a started service that keeps the lock screen in front of the user. It listens for screen
 * and key events from LockerScreenReceiver. When the screen turns off, it opens LockerActivity if
 * the lock switch is on and a wallpaper type is chosen. When Home or Recents takes focus away
 * while the screen is on, it relaunches the locker. A background thread polls every two seconds
 * and calls stopSelf after onDestroy clears the running flag. Static preference helpers store
 * whether the locker started and how often the permission notification was shown, which the
 * screen-on path uses to decide on that notification.
 */
package com.live.screen.locker.wallpaper.applock.locker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.application.LockerScreenReceiver;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.permission.PermissionListActivity;
import com.live.screen.locker.wallpaper.applock.permission.special.LockScreenPermission;
import com.live.screen.locker.wallpaper.applock.stats.EventLogger;
import com.live.screen.locker.wallpaper.applock.util.PrefUtils;
import com.live.screen.locker.wallpaper.applock.util.StatsHelper;

import java.util.concurrent.TimeUnit;

public class LockerService extends Service
        implements LockerScreenReceiver.ScreenStateListener,
        LockerScreenReceiver.HomeKeyListener {
    private static final String TAG = LockerService.class.getSimpleName();

    // Monitor handling
    private static final long checkInterval = TimeUnit.SECONDS.toMillis(2);
    /**
     * Polling thread, created on the first onStartCommand and not cleared anywhere in this class,
     * so later starts keep using it.
     */
    private Thread thread = null;

    private Context context = null;
    /**
     * Volatile because the polling thread reads it while onStartCommand and onDestroy write it
     * from the service callbacks. Setting it false ends the loop after the current sleep.
     */
    private volatile boolean running = false;
    /**
     * Starts true so that the Home and Recents handlers can relaunch the locker before any screen
     * event has arrived.
     */
    private boolean screenOn = true;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Stopping service 'LockerService'");
        // Clearing the flag lets the polling thread finish its current cycle, which can include up
        // to two seconds of sleep, and then call stopSelf.
        running = false;
        // Unregistering both listeners keeps the receiver from calling back into a destroyed
        // service.
        LockerScreenReceiver.unregisterScreenListener(this);
        LockerScreenReceiver.unregisterHomeKeyListener(this);
        super.onDestroy();
    }

    /**
     * Starts a new monitor service
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Starting service 'LockerService'");
        // Set before the thread starts so that its do-while loop keeps going.
        running = true;
        context = this;

        // Listen for the screen and key events dispatched by the receiver.
        LockerScreenReceiver.registerScreenListener(this);
        LockerScreenReceiver.registerHomeKeyListener(this);

        // One polling thread per service: a later onStartCommand leaves the running one alone.
        if (thread != null) {
            return Service.START_NOT_STICKY;
        }
        // The do-while loop runs the check at least once and then every two seconds. An interrupt
        // only logs, and the loop continues while running is true.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                do {
                    checkLockerScreen();

                    try {
                        Thread.sleep(checkInterval);
                    } catch (InterruptedException ex) {
                        Log.i(TAG, "Thread interrupted: 'LockerService'");
                    }
                } while (running);
                // Reached only after running has turned false.
                stopSelf();
            }
        });
        thread.start();

        return Service.START_NOT_STICKY;
    }

    // While the locker is shown, keep dispatching the desk switch as off.
    private void checkLockerScreen() {
        if (LockerActivity.isActive
                ) {
            LockerScreenReceiver.dispatchDeskSwitch(false);
        }
    }

    /**
     * True only when the locker is active, has lost focus and the screen is on. For example, Home
     * pressed with the screen off leaves the locker alone.
     */
    private boolean shouldBringToFront() {
        return LockerActivity.isActive && !LockerActivity.hasFocus
                && screenOn;
    }

    /**
     * Opens LockerActivity in a new task that is excluded from recents and allows multiple tasks,
     * by sending a one-shot PendingIntent with request code 0. Synchronized, so repeated calls
     * from the key handlers run one at a time. A cancelled intent only prints its stack trace.
     */
    private synchronized void launchLockerActivity() {
        Intent intent = new Intent(getApplicationContext(), LockerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        PendingIntent pi = PendingIntent.getActivity(
                getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        try {
            pi.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScreenOn(Context context) {

        screenOn = true;
        if (context != null) {
            EventLogger.logEvent(context, "ScreenOn");
        }
        // isLockerStarted defaults to true. The prompt path therefore runs only after onScreenOff
        // has stored false and nothing has set the flag back since.
        boolean status = isLockerStarted(context);
        // On devices matched by the LockScreenPermission device check, the stored count is
        // compared against 2 before it is incremented. The prompt is therefore scheduled at most
        // twice in total.
        if (LockScreenPermission.isXiaomiDevice() && !status && getPermissionShowCount(context)<2) {
            long now = System.currentTimeMillis();
            final long interVal = 1000 * 30;
            // lastShowTime starts at -1, so the first screen-on always passes. Screen-ons within
            // 30 seconds of the last attempt are skipped: a screen-on at 10000 ms followed by one
            // at 35000 ms gives a gap of 25000, so the second is skipped.
            if (now - lastShowTime > interVal) {
                lastShowTime = now;
                // The count is used up when the notification is scheduled, even if the delayed
                // check later finds the locker started and shows nothing.
                incrementPermissionShowCount(context);
                final int delay = 1000 * 5;
                //展示通知
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Context applicationContext = getApplicationContext();
                        if (applicationContext != null && !isLockerStarted(applicationContext)) {

                            showLockerNotification(applicationContext);
                        }
                    }
                }, delay);
            }
        }
    }

    /**
     * Epoch milliseconds of the last scheduled prompt. It is kept in memory only, so it goes back
     * to -1 when the service is created again.
     */
    long lastShowTime = -1;

    /**
     * Builds a notification titled with the app name; tapping it opens PermissionListActivity. It
     * is posted under a fixed id, so each call replaces the previous one.
     */
    public void showLockerNotification(Context context) {
        if(context == null){
            return;
        }
        String content = context.getString(R.string.app_name);
        String desp = context.getString(R.string.pms_show_lock_screen_tips);

        // Falls back to "None" when a string resource resolves to an empty value.
        if (TextUtils.isEmpty(content)) {
            content = "None";
        }

        if (TextUtils.isEmpty(desp)) {
            desp = "None";
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder compat = null;
        Notification notification = null;
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, PermissionListActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // Below Android O, the builder itself sets sound, vibration and lights, and the text is
        // parsed as HTML. From O on, these come from a low-importance channel, which must exist
        // before a notification that names its id is posted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notification = new NotificationCompat.Builder(context)
                    .setContentTitle(content) //设置通知栏标题
                    .setContentText(Html.fromHtml(desp)) //设置通知栏显示内容
                    .setWhen(System.currentTimeMillis()) //通知产生的时间，会在通知信息里显示
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{0, 150})
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setLights(0xff00ff00, 1000, 1000)
                    .build();
        } else {
            String NOTIFICATION_CHANNEL_ID = "ScreenLocker_channel_01";
            String channelName = "ScreenLocker";
            int importance = NotificationManager.IMPORTANCE_LOW;
            // Creating a channel whose id already exists leaves the existing channel in place, so
            // repeating this on each call does not create duplicates.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            notificationChannel.setDescription("ScreenLocker");
            //LED灯
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(0xff00ff00);
            //震动
            notificationChannel.enableVibration(true);
            //震动模式
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            //绑定渠道
            notificationManager.createNotificationChannel(notificationChannel);

            compat = new NotificationCompat.Builder(context)
                    .setContentTitle(content) //设置通知栏标题
                    .setContentText(desp) //设置通知栏显示内容
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{0, 150})
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setLights(0xff00ff00, 1000, 1000)
                    .setChannelId(NOTIFICATION_CHANNEL_ID);
            notification = compat.build();
        }

        //id 要保证为一个唯一的数字标识，一般用来区别不同的通知
        int notificationId = 0x11 << 8;
        notificationManager.notify(notificationId, notification);
    }

    @Override
    public void onScreenOff(Context context) {
        // Cleared first so that Home or Recents presses while the screen is off do not relaunch
        // the locker.
        screenOn = false;
        try {
            StatsHelper.firstLoginToday = false;
            // The locker opens only when the lock switch is on and at least one of the static,
            // live or drag wallpapers is chosen for it.
            if (WallPreferences.isLockSwitchOn(this)
                    && (WallPreferences.isLockStaticWall(this) || WallPreferences.isLockLiveWall(this) || WallPreferences.isLockDragWall(this))) {
                // Marks the locker as not started before launching it. If the flag stays false,
                // the next screen-on may schedule the permission notification.
                setLockerStarted(context, false);
                Intent intent = new Intent(context.getApplicationContext(), LockerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.getApplicationContext().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG, "start locker");
    }

    /**
     * Stored in the "ColorScreenLocker" preferences under "StartLockerActivity". isLockerStarted
     * reads it back with a default of true, so a value that was never written counts as started.
     */
    public static void setLockerStarted(Context context, boolean isStarted) {
        PrefUtils.putBoolean(context, "ColorScreenLocker", "StartLockerActivity", isStarted);
    }

    public static boolean isLockerStarted(Context context) {
        return PrefUtils.getBoolean(context, "ColorScreenLocker", "StartLockerActivity", true);
    }

    /**
     * Reads the count, treats a negative value as 0, adds one and stores the result. For example,
     * -1 becomes 1 and 1 becomes 2.
     */
    public static void incrementPermissionShowCount(Context context) {
        int showCount = getPermissionShowCount(context);
        if(showCount < 0){
            showCount = 0;
        }
        showCount++;
        PrefUtils.putInt(context, "ColorScreenLocker", "StartLockerShowPermissionCnt", showCount);
    }

    public static void setPermissionShowCount(Context context, int showCount) {
        PrefUtils.putInt(context, "ColorScreenLocker", "StartLockerShowPermissionCnt", showCount);
    }

    public static int getPermissionShowCount(Context context) {
        return PrefUtils.getInt(context, "ColorScreenLocker", "StartLockerShowPermissionCnt");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so this service can only be started, never bound.
        return null;
    }

    @Override
    public void onHomeKeyPressed() {
        // Home takes focus from the locker, so hasFocus is cleared before shouldBringToFront is
        // checked. A stale true value would otherwise block the relaunch.
        LockerActivity.hasFocus = false;
        if (shouldBringToFront()) {
            Log.e(TAG, "bring locker to foreground");

            // Sends ten launch requests back to back through the synchronized launcher.
            for(int i = 0; i < 10; i++) {
                launchLockerActivity();
            }
        }
    }

    @Override
    public void onRecentAppsPressed() {
        // Same sequence as onHomeKeyPressed, triggered by the Recents key.
        LockerActivity.hasFocus = false;
        if (shouldBringToFront()) {
            Log.e(TAG, "bring locker to foreground");

            for(int i = 0; i < 10; i++) {
                launchLockerActivity();
            }
        }
    }
}
