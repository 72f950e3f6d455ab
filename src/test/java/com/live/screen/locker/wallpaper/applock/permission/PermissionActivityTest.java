/*
 * Robolectric tests of PermissionActivity.ensurePermissions, which takes an int code and returns
 * true when the permissions it needs are held. Otherwise it returns false and shows a dialog with
 * camera, storage and overlay rows plus a turn-on button. Page is a minimal subclass that gives
 * the activity a theme and a page key so it can be built directly. The tests follow each code
 * through the dialog: the camera row asks the system with request code 18 and then goes on to
 * overlay settings, a storage row seen before goes to app settings, and an overlay-only row opens
 * overlay settings after a delay. Two more cases check that the overlay settings screen starts
 * just once across a pause and resume, and that nothing appears once the page has finished.
 */
package com.live.screen.locker.wallpaper.applock.permission;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.TestLockerApplication;
import com.live.screen.locker.wallpaper.applock.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLockerApplication.class)
public class PermissionActivityTest {

    public static class Page extends PermissionActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme must be set before super.onCreate so the activity and its dialog inflate
            // with the app's styles.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public String getPageKey() {
            return "_T";
        }
    }

    private Page page() {
        return Robolectric.buildActivity(Page.class).setup().get();
    }

    private static boolean shown(Dialog d, int id) {
        // True when the dialog view with this id is visible, which is how each test checks which
        // rows the dialog shows.
        return d.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void allGrantedGrantsAtOnceWithoutDialog() {
        Page page = page();
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        // With camera, storage and overlay all granted, code 256 returns true at once and no
        // dialog is ever created.
        assertTrue(page.ensurePermissions(256));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cameraIsAskedOfTheSystemThenTheOverlayStepFollows() {
        Page page = page();
        // With nothing granted, code 276 returns false and shows the camera and overlay rows but
        // not the storage row.
        assertFalse(page.ensurePermissions(276));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(shown(d, R.id.camera_container) && shown(d, R.id.popup_container));
        assertFalse(shown(d, R.id.storage_container));
        d.findViewById(R.id.iv_dialog_trun_on).performClick();
        // The turn-on button asks the system for the camera with request code 18.
        assertEquals(18, shadowOf(page).getLastRequestedPermission().requestCode);
        // Grant result 0 is PERMISSION_GRANTED. After the camera result, overlay settings open
        // within 10 ms of simulated time.
        page.onRequestPermissionsResult(18, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void storageDeniedForGoodOpensAppSettings() {
        Page page = page();
        // Marks storage as already asked once in the "UserInfo" preferences, so code 274 takes the
        // path for a storage permission that was denied before.
        PrefUtils.putInt(page, "UserInfo", "FirstRequestStoragePermission", 1);
        assertFalse(page.ensurePermissions(274));
        Dialog d = ShadowDialog.getLatestDialog();
        assertFalse(shown(d, R.id.camera_container) || shown(d, R.id.popup_container));
        d.findViewById(R.id.iv_dialog_trun_on).performClick();
        // On that path no permission is requested from the system. The app details settings screen
        // for this package opens instead, identified by the scheme-specific part of the intent's
        // data URI.
        assertNull(shadowOf(page).getLastRequestedPermission());
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(page.getPackageName(), intent.getData().getSchemeSpecificPart());
    }

    @Test
    public void overlayOnlyPromptOpensOverlaySettings() {
        Page page = page();
        assertFalse(page.ensurePermissions(275));
        // The dialog for code 275 appears only after a delay, so the looper is advanced 600 ms
        // before the dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(shown(d, R.id.popup_container));
        d.findViewById(R.id.iv_dialog_trun_on).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void systemDialogRoundTripAsksForTheOverlayOnce() throws Exception {
        ActivityController<Page> c = Robolectric.buildActivity(Page.class).setup();
        Page page = c.get();
        assertFalse(page.ensurePermissions(276));
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_trun_on).performClick();
        // The camera result arrives while the activity is paused, as it would behind the system
        // dialog, and resume follows. The count then proves overlay settings started exactly once
        // across both steps.
        c.pause(); // the system's permission dialog is up
        Thread.sleep(150);
        page.onRequestPermissionsResult(18, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        c.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        int overlay = 0;
        for (Intent i; (i = shadowOf(page).getNextStartedActivity()) != null; ) {
            if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(i.getAction())) overlay++;
        }
        assertEquals(1, overlay);
    }

    @Test
    public void pageFinishedBeforeTheDelayShowsNoOverlayPrompt() {
        Page page = page();
        assertFalse(page.ensurePermissions(275));
        // Finishing the page before the delay runs out must stop the overlay dialog from appearing
        // at all.
        page.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
