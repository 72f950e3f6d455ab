/*
 * Robolectric tests of RateUtil's rate dialog and of ShareAppDialog. Each
 * RateUtil.showRateIfNeeded call advances a counter: the dialog shows on the second call, a star
 * choice picks the feedback or store button, and feedback stops later prompts. The share dialog
 * sends to an installed target package, to any app, or shows a toast when the target app is
 * missing.
 */
package com.live.screen.locker.wallpaper.applock.rate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.TestLockerApplication;
import com.live.screen.locker.wallpaper.applock.widget.ShareAppDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLockerApplication.class)
public class RateAndShareTest {

    /**
     * JUnit creates a new test instance for each test method, so every test gets its own fresh
     * activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void everySecondCallRatesAndFeedbackStopsIt() {
        // The first call shows nothing; the second shows the rate dialog.
        RateUtil.showRateIfNeeded(activity);
        assertNull(ShadowDialog.getLatestDialog());
        RateUtil.showRateIfNeeded(activity);
        Dialog d = ShadowDialog.getLatestDialog();
        // With four stars chosen, the feedback button starts a chooser that wraps a mailto intent.
        d.findViewById(R.id.iv_star_4).performClick();
        d.findViewById(R.id.iv_feedback).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        // After feedback, two more calls show no new dialog: the latest is still d, and it is
        // closed.
        RateUtil.showRateIfNeeded(activity);
        RateUtil.showRateIfNeeded(activity);
        assertSame(d, ShadowDialog.getLatestDialog());
        assertFalse(d.isShowing());
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        RateUtil.showRateIfNeeded(activity);
        RateUtil.showRateIfNeeded(activity);
        Dialog d = ShadowDialog.getLatestDialog();
        // With five stars chosen, the rate button opens the store's market details page for this
        // package.
        d.findViewById(R.id.iv_star_5).performClick();
        d.findViewById(R.id.iv_rate).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareGoesToTheChosenAppOrToAll() {
        // Installs a package with this name in the shadow package manager, so sharing to it is
        // possible; twitter is left uninstalled.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        ShareAppDialog dialog = new ShareAppDialog(activity);
        dialog.show();
        dialog.findViewById(R.id.share_to_facebook).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", sent.getPackage());
        // The shared text must end with "id=" and this package name.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + activity.getPackageName()));
        dialog.findViewById(R.id.share_to_more).performClick();
        // The "more" choice sets no package, leaving the choice of app to the system.
        assertNull(shadowOf(activity).getNextStartedActivity().getPackage());
        dialog.findViewById(R.id.share_to_twitter).performClick();
        // With the twitter target not installed, no activity starts and the toast "install app
        // first" is shown.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("install app first", ShadowToast.getTextOfLatestToast());
    }
}
