/*
 * Settings screen for the lock screen: it previews the stored locker wallpaper and shows switches
 * for the lock screen, its sound, and a 12- or 24-hour clock. onResume loads every switch from
 * WallPreferences. Each click flips the view and writes the new value straight back, so the view
 * and the stored state stay in step. The two clock switches work as a pair with exactly one
 * selected, and they are stored as a single 12-hour flag.
 */
package com.live.screen.locker.wallpaper.applock.home;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.util.StatsHelper;
import com.umeng.analytics.MobclickAgent;

public class LockScreenSettingActivity extends AppCompatActivity implements View.OnClickListener {

    FrameLayout currentLockScreenContainer;
    TextView currentTextView;
    ImageView currentLockScreenImage;
    ImageView lockSwitch;
    ImageView soundSwitch;

    ImageView time24Switch;
    ImageView time12Switch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen_setting);
        findViewById(R.id.back).setOnClickListener(this);

        currentLockScreenContainer = findViewById(R.id.current_lock_screen_container);
        currentTextView = findViewById(R.id.current_textView);
        currentLockScreenImage = findViewById(R.id.current_lock_screen_imgView);
        // An empty stored path shows the empty-state container instead of loading a preview; the
        // lock switch below is made clickable either way.
        String currentWallPic = WallPreferences.getLockerWallPic(this);
        if (TextUtils.isEmpty(currentWallPic)) {
            findViewById(R.id.no_wallpaper_container).setVisibility(View.VISIBLE);
        } else {
            Glide.with(this).load(currentWallPic).into(currentLockScreenImage);
        }

        lockSwitch = findViewById(R.id.lock_switch);
        lockSwitch.setOnClickListener(this);

        soundSwitch = findViewById(R.id.sound_switch);
        soundSwitch.setOnClickListener(this);

        time24Switch = findViewById(R.id.time_24_switch);
        time24Switch.setOnClickListener(this);
        time12Switch = findViewById(R.id.time_12_switch);
        time12Switch.setOnClickListener(this);

        StatsHelper.onEvent(this, "Page", "LockScreenSettingActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Exactly one switch of the pair is selected: a stored 12-hour flag selects 12, anything
        // else selects 24.
        if(WallPreferences.isHours12System(this)) {
            time24Switch.setSelected(false);
            time12Switch.setSelected(true);
        } else {
            time24Switch.setSelected(true);
            time12Switch.setSelected(false);
        }

        // The lock and sound switches take their stored states here, which are the values onClick
        // writes.
        if (WallPreferences.isLockSwitchOn(this)) {
            lockSwitch.setSelected(true);

        } else {
            lockSwitch.setSelected(false);
        }

        if (WallPreferences.isLockWallVoiceOn(this)) {
            soundSwitch.setSelected(true);
        } else {
            soundSwitch.setSelected(false);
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
                StatsHelper.onEvent(this, "LockerSettingPageClicked", "Back");
                finish();
                break;

            // Flip, then save: the preference receives the switch's new state, and the event value
            // is True when the click turns it off.
            case R.id.lock_switch:
                StatsHelper.onEvent(this, "LockerSettingPageClicked", "lock_switch");
                if(lockSwitch != null) {
                    if (lockSwitch.isSelected()) {
                        lockSwitch.setSelected(false);
                        StatsHelper.onEvent(this, "LockerSetClose", "True");
                    } else {
                        lockSwitch.setSelected(true);
                        StatsHelper.onEvent(this, "LockerSetClose", "False");
                    }
                    WallPreferences.setLockSwitch(this, lockSwitch.isSelected());
                }
                break;

            // Same flip-then-save order as the lock switch, stored as the lock wallpaper voice
            // preference.
            case R.id.sound_switch:
                StatsHelper.onEvent(this, "LockerSettingPageClicked", "sound_switch");
                if(soundSwitch != null) {
                    if (soundSwitch.isSelected()) {
                        soundSwitch.setSelected(false);
                        StatsHelper.onEvent(this, "LockerSetVolumeClose", "True");
                    } else {
                        soundSwitch.setSelected(true);
                        StatsHelper.onEvent(this, "LockerSetVolumeClose", "False");
                    }
                    WallPreferences.setLockWallVoice(this, soundSwitch.isSelected());
                }
                break;

            // Clicking the clock option that is already selected does nothing and logs nothing, so
            // the pair never ends up with both switches off.
            case R.id.time_24_switch:
                if(time24Switch != null && time12Switch != null && !time24Switch.isSelected()) {
                    StatsHelper.onEvent(this, "LockerSettingPageClicked", "time_24_switch");
                    time24Switch.setSelected(true);
                    time12Switch.setSelected(false);
                    StatsHelper.onEvent(this, "LockerSetTime", "24Hour");
                    WallPreferences.setHours12System(this, false);
                }
                break;

            // Mirror of the 24-hour case, storing true for the 12-hour flag.
            case R.id.time_12_switch:
                if(time24Switch != null && time12Switch != null && !time12Switch.isSelected()) {
                    StatsHelper.onEvent(this, "LockerSettingPageClicked", "time_12_switch");
                    time24Switch.setSelected(false);
                    time12Switch.setSelected(true);
                    StatsHelper.onEvent(this, "LockerSetTime", "12Hour");
                    WallPreferences.setHours12System(this, true);
                }
                break;
        }
    }
}
