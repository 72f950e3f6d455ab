/*
 * Settings screen for the home-screen wallpaper: it previews the stored home wallpaper image and
 * offers two switches, one that applies or clears the live wallpaper and one for its sound.
 * onResume reads both switch states from WallPreferences. Any selection set in onClick is
 * therefore replaced by the stored values each time the screen comes back to the front, including
 * after the wallpaper picker closes. Turning the wallpaper switch on hands off to
 * setLiveWallpaper, which opens the system picker for one of three services chosen by the stored
 * wallpaper type.
 */
package com.live.screen.locker.wallpaper.applock.home;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.application.LockerScreenReceiver;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.util.StatsHelper;
import com.live.screen.locker.wallpaper.applock.wall.service.ScreenDragPicWallService;
import com.live.screen.locker.wallpaper.applock.wall.service.ScreenPicWallService;
import com.live.screen.locker.wallpaper.applock.wall.service.ScreenWallService;
import com.umeng.analytics.MobclickAgent;

public class HomeScreenSettingActivity extends AppCompatActivity implements View.OnClickListener {

    FrameLayout currentLockScreenContainer;
    TextView currentTextView;
    ImageView currentLockScreenImage;
    ImageView lockSwitch;
    ImageView soundSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen_setting);
        findViewById(R.id.back).setOnClickListener(this);

        currentLockScreenContainer = findViewById(R.id.current_lock_screen_container);
        currentTextView = findViewById(R.id.current_textView);
        currentLockScreenImage = findViewById(R.id.current_lock_screen_imgView);
        // With no stored image, the empty-state container is shown; otherwise Glide loads the
        // stored value into the preview.
        String currentWallPic = WallPreferences.getHomeWallPic(this);
        if (TextUtils.isEmpty(currentWallPic)) {
            findViewById(R.id.no_wallpaper_container).setVisibility(View.VISIBLE);
        } else {
            Glide.with(this).load(currentWallPic).into(currentLockScreenImage);
        }

        lockSwitch = findViewById(R.id.lock_switch);
        // The wallpaper switch only gets a listener when an image exists; with none, it stays
        // inert and only shows the state set in onResume.
        if(!TextUtils.isEmpty(currentWallPic)) {
            lockSwitch.setOnClickListener(this);
        }

        soundSwitch = findViewById(R.id.sound_switch);
        soundSwitch.setOnClickListener(this);

        StatsHelper.onEvent(this, "Page", "LockScreenSettingActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The sound switch reflects the desk voice preference that onClick saves.
        if (WallPreferences.isDeskWallVoiceOn(this)) {
            soundSwitch.setSelected(true);
        } else {
            soundSwitch.setSelected(false);
        }
        // The wallpaper switch mirrors isPreviewShowing rather than a value written on this
        // screen; onClick saves no preference for it, so this read sets it again after the picker
        // returns.
        if (WallPreferences.isPreviewShowing(this)) {
            lockSwitch.setSelected(true);

        } else {
            lockSwitch.setSelected(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.back:
                StatsHelper.onEvent(this, "HomeScreenSettingPageClicked", "Back");
                finish();
                break;

            // Flips the switch first and then acts on its new state; the event value is True when
            // the click turns it off.
            case R.id.lock_switch:
                StatsHelper.onEvent(this, "HomeScreenSettingPageClicked", "lock_switch");
                if(lockSwitch != null) {
                    if (lockSwitch.isSelected()) {
                        lockSwitch.setSelected(false);
                        StatsHelper.onEvent(this, "HomeScreenSetClose", "True");
                    } else {
                        lockSwitch.setSelected(true);
                        StatsHelper.onEvent(this, "HomeScreenSetClose", "False");
                    }
                    // Turning the switch off clears the current wallpaper through
                    // WallpaperManager; any failure is ignored and the switch stays off.
                    if (!lockSwitch.isSelected()) {
                        try {
                            WallpaperManager mWallManager = WallpaperManager.getInstance(this);
                            mWallManager.clear();
                        } catch (Exception e) { }
                    } else {
                        // Turning it on picks a service by the first stored type that matches,
                        // checked in the order live, static, drag. If none matches, no picker
                        // opens and the switch stays selected until the next onResume.
                        if (WallPreferences.isHomeLiveWall(this)) {
                            setLiveWallpaper(ScreenWallService.class.getCanonicalName());
                        } else if (WallPreferences.isHomeStaticWall(this)) {
                            setLiveWallpaper(ScreenPicWallService.class.getCanonicalName());
                        } else if (WallPreferences.isHomeDragWall(this)){
                            setLiveWallpaper(ScreenDragPicWallService.class.getCanonicalName());
                        }
                    }
                }
                break;

            case R.id.sound_switch:
                StatsHelper.onEvent(this, "HomeScreenSettingPageClicked", "sound_switch");
                if(soundSwitch != null) {
                    if (soundSwitch.isSelected()) {
                        soundSwitch.setSelected(false);
                        StatsHelper.onEvent(this, "HomeScreenSetVolumeClose", "True");
                    } else {
                        soundSwitch.setSelected(true);
                        StatsHelper.onEvent(this, "HomeScreenSetVolumeClose", "False");
                    }


                    // The preference is saved first. The running desk listener, when
                    // currentDeskListener returns one, is told right away; when it returns null,
                    // only the preference changes.
                    boolean check = soundSwitch.isSelected();
                    LockerScreenReceiver.WallRenderListener stateListener = LockerScreenReceiver.currentDeskListener();
                    WallPreferences.setDeskWallVoice(this, check);
                    if (check) {
                        if (stateListener != null) {
                            stateListener.setVoiceEnabled(true);
                        }
                    } else {
                        if (stateListener != null) {
                            stateListener.setVoiceEnabled(false);
                        }
                    }
                }
                break;
        }
    }



    /**
     * Opens the system live-wallpaper picker preset to a service in this package. An empty class
     * name is ignored. Any exception, such as a missing picker, turns the switch back off.
     */
    private void setLiveWallpaper(String clazz) {
        try {
            if (TextUtils.isEmpty(clazz)) {
                return;
            }
            // The component names a class inside this app's own package, so only services of this
            // app can be preset in the picker.
            Intent intent = new Intent();
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(getApplicationContext().getPackageName(), clazz));
            startActivityForResult(intent, 17);
        } catch (Exception e) {
            // No picker opened, so nothing is set: the switch goes back off.
            lockSwitch.setSelected(false);
        }
    }

}
