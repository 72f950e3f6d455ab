/*
 * Robolectric tests of the lock screen activity and the flashlight helpers it uses. They cover the
 * clock and date text in 24- and 12-hour mode, unlocking by swiping up, the flashlight and camera
 * shortcuts, looping of the live video lock wallpaper, a delayed message on the flash manager's
 * handler, and a legacy camera without flash modes. start builds and resumes the activity, then
 * idles the main looper so work posted during creation has run before anything is asserted. The
 * back camera with a flash is registered on the shadow CameraManager as camera "0", which the
 * torch checks read.
 */
package com.live.screen.locker.wallpaper.applock.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.TestLockerApplication;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.util.flash.FlashLightManager;
import com.live.screen.locker.wallpaper.applock.util.flash.LegacyFlashDevice;
import com.live.screen.locker.wallpaper.applock.wall.render.WallRenderer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLockerApplication.class)
public class LockerActivityTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private LockerActivity start() {
        LockerActivity a = Robolectric.buildActivity(LockerActivity.class).setup().get();
        // Runs work the activity posted to the main looper while it was created, such as filling
        // in the clock text.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Formats the current time with the same default locale the app sees, so the expected text
     * uses the same month and day names as the screen.
     */
    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    @Test
    public void showsClockIn12Or24HoursAndMarksLockerStarted() {
        Context app = RuntimeEnvironment.getApplication();
        // Clears the started flag first, so the next assertion proves the activity itself set it
        // to true.
        LockerService.setLockerStarted(app, false);
        WallPreferences.setHours12System(app, false);
        LockerActivity a = start();
        assertTrue(LockerActivity.isActive && LockerService.isLockerStarted(app));
        // In 24-hour mode the time uses HH:mm, the day view shows the full weekday name (EEEE),
        // and the date view shows month name and day (MMMM d).
        assertEquals(now("HH:mm"), ((TextView) a.findViewById(R.id.timeText)).getText().toString());
        assertEquals(now("EEEE"), ((TextView) a.findViewById(R.id.dayText)).getText().toString());
        assertEquals(now("MMMM d"), ((TextView) a.findViewById(R.id.dataText)).getText().toString());

        // The hour mode is read when an activity starts, so a second activity is started to see
        // the 12-hour hh:mm text.
        WallPreferences.setHours12System(app, true);
        assertEquals(now("hh:mm"), ((TextView) start().findViewById(R.id.timeText)).getText().toString());
    }

    @Test
    public void swipeUnlocks() {
        LockerActivity a = start();
        View top = a.findViewById(R.id.locker_top_view);
        // Touch point is the horizontal centre of the top view, 5 px above its bottom edge.
        float x = top.getWidth() / 2f, y = top.getHeight() - 5;
        long t = SystemClock.uptimeMillis();
        // A down event alone must not unlock.
        top.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        assertFalse(a.isFinishing());
        // Releasing 300 px higher and 100 ms later counts as a swipe up and finishes the activity.
        top.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 300, 0));
        assertTrue(a.isFinishing());
    }

    /**
     * Registers camera "0" on the shadow CameraManager as back-facing with a flash unit, so the
     * flashlight code has a torch to switch; returns the manager so tests can read the torch mode.
     */
    private static CameraManager backCameraWithFlash() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CameraManager cm = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(cm).addCamera("0", back);
        return cm;
    }

    @Test
    public void flashlightTogglesTorchAndCameraButtonOpensCamera() throws Exception {
        CameraManager cm = backCameraWithFlash();
        LockerActivity a = start();
        // Each click on the flashlight icon flips the torch of camera "0": the first turns it on,
        // the second turns it off.
        a.findViewById(R.id.flashlight_icon).performClick();
        assertTrue(shadowOf(cm).getTorchMode("0"));
        a.findViewById(R.id.flashlight_icon).performClick();
        assertFalse(shadowOf(cm).getTorchMode("0"));

        a.findViewById(R.id.camera_icon).performClick();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void liveLockWallpaperRepeatsItsVideo() {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's media player needs media info for a path before it can prepare it: 1000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/lock.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        LockerVideoWallpaper.setVideoPath(app, "/sdcard/lock.mp4");
        // The video path and the live lock wall type are both set before the activity starts, so
        // it builds its video renderer.
        WallPreferences.setLockWallType(app, "lock_wall_type_live");
        WallRenderer r = ReflectionHelpers.getField(start(), "videoRenderer");
        r.onDrawFrame(null); // GL setup and player start run on the first frame
        // The player sits in the renderer's delegate and exists only after the first frame, hence
        // the reflection read after onDrawFrame.
        MediaPlayer player = ReflectionHelpers.getField(r.getDelegate(), "mediaPlayer");
        assertTrue(player.isLooping());
    }

    @Test
    public void retryMessageKeepsFlashingAndCameraWithoutFlashFailsToTurnOn() throws Exception {
        CameraManager cm = backCameraWithFlash();
        FlashLightManager m = FlashLightManager.getInstance(RuntimeEnvironment.getApplication());
        Handler h = ReflectionHelpers.getField(m, "handler");
        // Posts message code 3 straight to the manager's own handler. After 1150 ms of simulated
        // time on that handler's looper, the torch of camera "0" must be on.
        h.sendEmptyMessage(3);
        shadowOf(h.getLooper()).idleFor(Duration.ofMillis(1150));
        assertTrue(shadowOf(cm).getTorchMode("0"));
        // Releases the manager before the legacy camera check that follows.
        m.release();

        // Opens the legacy camera, empties its list of supported flash modes, then releases it; a
        // new LegacyFlashDevice must then report that turning on failed.
        Camera noFlash = Camera.open();
        shadowOf(noFlash.getParameters()).setSupportedFlashModes();
        noFlash.release();
        assertFalse(new LegacyFlashDevice().turnOn());
    }
}
