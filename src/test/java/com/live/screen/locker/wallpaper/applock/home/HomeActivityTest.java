/*
 * Exercises HomeActivity's navigation. It checks the drawer opened by the mine button, and the
 * three bottom buttons that page the tab pager and mark their label selected. It also checks the
 * screen, intent or dialog opened by each drawer row, the permission banner, and the feedback,
 * privacy and share entries. start builds the activity through setup and drains the main looper
 * once, and Glide is reset after each test.
 */
package com.live.screen.locker.wallpaper.applock.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.TestLockerApplication;
import com.live.screen.locker.wallpaper.applock.home.mine.MineActivity;
import com.live.screen.locker.wallpaper.applock.permission.PermissionListActivity;
import com.live.screen.locker.wallpaper.applock.widget.ShareAppDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLockerApplication.class)
public class HomeActivityTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private HomeActivity start() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling runs the work posted during setup before any assertion reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void drawerOpensAndBottomButtonsSwitchThreeTabs() {
        HomeActivity a = start();
        ViewPager pager = a.findViewById(R.id.tabs_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(a.findViewById(R.id.tv_home).isSelected());

        a.findViewById(R.id.mine_button).performClick();
        // A second of looper time lets the drawer's posted open steps run.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        a.drawerLayout.computeScroll(); // the settling step a drawn frame would run; the host draws none
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.drawerLayout.isDrawerOpen(a.findViewById(R.id.main_left_drawer_layout)));

        int[] buttons = {R.id.liveView, R.id.staticView, R.id.homeView};
        int[] labels = {R.id.tv_live, R.id.tv_static, R.id.tv_home};
        // The buttons lead to pages 1, 2 and 0: for i = 0, 1 and 2, (i + 1) % 3 gives 1, 2 and 0.
        // Home is clicked last, so the pager ends back on page 0.
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            assertEquals((i + 1) % 3, pager.getCurrentItem());
            assertTrue(a.findViewById(labels[i]).isSelected());
        }
    }

    @Test
    public void drawerRowsAndBannerOpenTheirScreens() {
        HomeActivity a = start();
        ShadowActivity shadow = shadowOf(a);
        // Empties the starts recorded during setup, so each check below reads only the start
        // caused by its own click.
        while (shadow.getNextStartedActivity() != null) {
        }
        // Each row pairs a drawer entry's id with the activity class its click must start.
        Object[][] rows = {{R.id.mine_homeScreen, HomeScreenSettingActivity.class},
                {R.id.mine_lockScreen, LockScreenSettingActivity.class},
                {R.id.mine_download, MineActivity.class}};
        for (Object[] row : rows) {
            a.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(),
                    shadow.getNextStartedActivity().getComponent().getClassName());
        }
        ((ViewGroup) a.findViewById(R.id.permission_banner)).getChildAt(0).performClick();
        assertEquals(PermissionListActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.feedback_view).performClick();
        // Feedback starts an intent that carries the mail intent in EXTRA_INTENT, as a chooser
        // does. The inner intent's URI uses the mailto scheme.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        a.findViewById(R.id.privacy_view).performClick();
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
        a.findViewById(R.id.share_view).performClick();
        // Share starts no activity and shows a dialog instead, so the latest dialog shown is
        // checked.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareAppDialog);
    }
}
