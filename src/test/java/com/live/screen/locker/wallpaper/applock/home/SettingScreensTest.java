/*
 * Clicks the switches on the lock screen, home screen and general setting screens, then reads
 * WallPreferences back through the application context to check what each click stored. It also
 * checks two flows. With a static home wall type, the home screen's lock switch opens the system
 * live wallpaper picker for ScreenPicWallService. The system lock row starts PromptActivity after
 * a delay, and its OK button finishes that activity.
 */
package com.live.screen.locker.wallpaper.applock.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.TestLockerApplication;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.wall.service.ScreenPicWallService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLockerApplication.class)
public class SettingScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void lockScreenSettingStoresSwitches() {
        Activity a = Robolectric.setupActivity(LockScreenSettingActivity.class);
        a.findViewById(R.id.lock_switch).performClick();
        a.findViewById(R.id.sound_switch).performClick();
        a.findViewById(R.id.time_24_switch).performClick();
        // Each switch writes its preference as soon as it is clicked, so the values can be read
        // back without leaving the screen.
        assertFalse(WallPreferences.isLockSwitchOn(app));
        assertTrue(WallPreferences.isLockWallVoiceOn(app));
        assertFalse(WallPreferences.isHours12System(app));
    }

    @Test
    public void homeScreenSettingStoresSoundAndOpensPickerForTheType() {
        // The static type is stored before the screen starts, because the picker the lock switch
        // opens depends on that type.
        WallPreferences.setHomeWallPic(app, "/sdcard/none.jpg");
        WallPreferences.setHomeWallType(app, "home_wall_type_static");
        Activity a = Robolectric.setupActivity(HomeScreenSettingActivity.class);
        a.findViewById(R.id.sound_switch).performClick();
        assertTrue(WallPreferences.isDeskWallVoiceOn(app));
        a.findViewById(R.id.lock_switch).performClick();
        // The picker names the wallpaper service in EXTRA_LIVE_WALLPAPER_COMPONENT. For the static
        // type this is the picture service, not the video one.
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(ScreenPicWallService.class.getName(), ((ComponentName) picker
                .getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());
    }

    @Test
    public void settingSwitchesStoreAndSystemLockRowShowsPrompt() {
        Activity a = Robolectric.setupActivity(SettingActivity.class);
        a.findViewById(R.id.hours_switch).performClick();
        // The general screen writes the same preferences as the dedicated screens, so the same
        // readers check it.
        a.findViewById(R.id.home_sound_switch).performClick();
        assertFalse(WallPreferences.isHours12System(app));
        assertTrue(WallPreferences.isDeskWallVoiceOn(app));

        a.findViewById(R.id.system_lock_switch).performClick();
        // The prompt is started after a posted delay, and 300 ms of looper time lets that step
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        Intent prompt = shadowOf(a).getNextStartedActivity();
        assertEquals(PromptActivity.class.getName(), prompt.getComponent().getClassName());

        // Robolectric only records the start, so the captured intent is used to build
        // PromptActivity here.
        Activity p = Robolectric.buildActivity(PromptActivity.class, prompt).setup().get();
        assertEquals(a.getString(R.string.setting_prompt), ((TextView) p.findViewById(R.id.txt_prompt)).getText().toString());
        p.findViewById(R.id.txt_ok).performClick();
        // isFinishing turns true once finish has been called, before the activity is destroyed.
        assertTrue(p.isFinishing());
    }
}
