/*
 * Robolectric tests of how LockerService reacts to system broadcasts. On screen-off it launches
 * LockerActivity only when a lock wall type is set and the lock switch is on. A home-key "close
 * system dialogs" broadcast relaunches the locker while a locker activity exists. On a Xiaomi
 * build a reminder notification appears some seconds after screen-on when the locker did not show.
 * send delivers one broadcast, lets the main looper run the receiver, and returns the class name
 * of the activity that was started, or null. It clears the queue each time so later calls see only
 * their own launch.
 */
package com.live.screen.locker.wallpaper.applock.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.live.screen.locker.wallpaper.applock.TestLockerApplication;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.permission.PermissionListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLockerApplication.class)
public class LockerServiceTest {

    private String send(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // Clearing the queue here keeps a launch from one broadcast from being read as the result
        // of the next.
        shadowOf(app).clearNextStartedActivities();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void screenOffStartsLockerWhenSwitchOnAndHomeKeyRelaunchesIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the service and delivers one start command (flags 0, start id 1) before any
        // broadcast is sent; both tests destroy it at the end.
        ServiceController<LockerService> service = Robolectric.buildService(LockerService.class).create().startCommand(0, 1);
        Intent off = new Intent(Intent.ACTION_SCREEN_OFF);
        // With no lock wall type stored yet, screen-off starts nothing.
        assertNull(send(off));
        WallPreferences.setLockWallType(app, "lock_wall_type_static");
        assertEquals(LockerActivity.class.getName(), send(off));
        // The service starting LockerActivity does not set the started flag; LockerActivityTest
        // shows the activity sets it itself.
        assertFalse(LockerService.isLockerStarted(app));

        // Turning the lock switch off stops screen-off from launching the locker, even with a wall
        // type set.
        WallPreferences.setLockSwitch(app, false);
        assertNull(send(off));

        // A locker activity that is set up but not destroyed is what makes the home-key broadcast
        // relaunch it.
        ActivityController<LockerActivity> locker = Robolectric.buildActivity(LockerActivity.class).setup();
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(LockerActivity.class.getName(),
                send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey")));
        // Once that activity is destroyed, the same home-key broadcast starts nothing.
        locker.destroy();
        assertNull(send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey")));
        service.destroy();
    }

    @Test
    public void xiaomiGetsReminderWhenLockerDidNotShow() {
        Application app = RuntimeEnvironment.getApplication();
        // Manufacturer is set to Xiaomi before the service is built.
        ShadowBuild.setManufacturer("Xiaomi");
        ServiceController<LockerService> service = Robolectric.buildService(LockerService.class).create().startCommand(0, 1);
        WallPreferences.setLockWallType(app, "lock_wall_type_live");
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        send(new Intent(Intent.ACTION_SCREEN_ON));
        // After screen off and screen on, 5 simulated seconds pass. The locker started by
        // screen-off is never created here, so it never shows, and notification 4352 must exist.
        // Its content intent must open PermissionListActivity.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4352);
        assertEquals(PermissionListActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        service.destroy();
    }
}
