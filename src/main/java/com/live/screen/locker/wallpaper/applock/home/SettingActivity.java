/*
 * Settings screen that mirrors three boolean preferences in WallPreferences through switches and
 * sends taps on the other rows to the permission, download, feedback, share, privacy and system
 * lock screens, logging each tap through StatsHelper. onResume reads the stored values into the
 * switches, and onCheckedChanged writes every change back, so the preferences stay the source of
 * truth across visits. The home sound switch also pushes its value to the desk wallpaper listener
 * held by LockerScreenReceiver, so a running wallpaper reacts at once. The back row and the
 * hardware back key both finish with the same exit animation.
 */
package com.live.screen.locker.wallpaper.applock.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.application.LockerScreenReceiver;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.permission.special.LockScreenPermission;
import com.live.screen.locker.wallpaper.applock.util.StatsHelper;
import com.live.screen.locker.wallpaper.applock.home.mine.MineActivity;
import com.live.screen.locker.wallpaper.applock.permission.PermissionListActivity;
import com.live.screen.locker.wallpaper.applock.widget.ShareAppDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{


    /**
     * Bound in onCreate; their checked state is reloaded from WallPreferences on every resume
     * rather than kept across pauses.
     */
    private Switch hoursSwitch;
    private Switch homeSoundSwitch;
    private Switch lockSoundSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        hoursSwitch=findViewById(R.id.hours_switch);
        // Listeners are attached here, before onResume first sets the checked state, so that first
        // sync also passes through onCheckedChanged.
        hoursSwitch.setOnCheckedChangeListener(this);
        homeSoundSwitch=findViewById(R.id.home_sound_switch);
        homeSoundSwitch.setOnCheckedChangeListener(this);
        lockSoundSwitch=findViewById(R.id.lock_sound_switch);
        lockSoundSwitch.setOnCheckedChangeListener(this);

        findViewById(R.id.system_lock_switch).setOnClickListener(this);
        findViewById(R.id.mine_download).setOnClickListener(this);
        findViewById(R.id.feedback_view).setOnClickListener(this);
        findViewById(R.id.share_view).setOnClickListener(this);
        findViewById(R.id.privacy_view).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.permission_view).setOnClickListener(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics library can measure the time spent
        // on this page.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatsHelper.onEvent(this,"Page","SettingActivity");
        // setChecked fires onCheckedChanged only when the state actually changes, so restoring a
        // stored true writes the same value back and, for the home sound switch, re-applies it to
        // the desk listener; restoring a value equal to the current state triggers nothing.
        if(WallPreferences.isHours12System(this)){
            hoursSwitch.setChecked(true);
        }else{
            hoursSwitch.setChecked(false);
        }
        if(WallPreferences.isDeskWallVoiceOn(this)){
            homeSoundSwitch.setChecked(true);
        }else{
            homeSoundSwitch.setChecked(false);
        }
        if(WallPreferences.isLockWallVoiceOn(this)){
            lockSoundSwitch.setChecked(true);
        }else{
            lockSoundSwitch.setChecked(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.home_sound_switch:
                // Looked up on every change and may be null when no desk listener is registered;
                // in that case only the preference is saved.
                LockerScreenReceiver.WallRenderListener listener=LockerScreenReceiver.currentDeskListener();
                WallPreferences.setDeskWallVoice(this,isChecked);
                if(isChecked){
                    if(listener!=null){
                        listener.setVoiceEnabled(true);
                    }
                }else{
                    if(listener!=null){
                        listener.setVoiceEnabled(false);
                    }
                }
                break;
            case R.id.lock_sound_switch:
                // Lock sound and the 12-hour setting are only persisted; no running component is
                // told about them here.
                WallPreferences.setLockWallVoice(this,isChecked);
                break;
            case R.id.hours_switch:
                WallPreferences.setHours12System(this,isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                StatsHelper.onEvent(this,"SettingPageClicked","Back");
                finish();
                // Called after finish() so keep_position and out_from_left replace the default
                // transition of this closing activity.
                overridePendingTransition(R.anim.keep_position,R.anim.out_from_left);
                break;
            case R.id.permission_view:
                StatsHelper.onEvent(this,"SettingPageClicked","Permission");
                startActivity(new Intent(SettingActivity.this,PermissionListActivity.class));
                break;
            case R.id.mine_download:
                StatsHelper.onEvent(this,"SettingPageClicked","Download");
                startActivity(new Intent(SettingActivity.this, MineActivity.class));
                break;
            case R.id.feedback_view:
                StatsHelper.onEvent(this,"SettingPageClicked","FeedBack");
                // Empty arguments make sendFeedback fall back to the default subject and a body
                // holding only the device details.
                sendFeedback("","");
                break;
            case R.id.share_view:
                StatsHelper.onEvent(this,"SettingPageClicked","Share");
                ShareAppDialog shareAppDialog=new ShareAppDialog(SettingActivity.this);
                shareAppDialog.show();
                break;
            case R.id.privacy_view:
                StatsHelper.onEvent(this,"SettingPageClicked","Privacy");
                openPrivacyPolicy();
                break;
            case R.id.system_lock_switch:
                StatsHelper.onEvent(this,"SettingPageClicked","CloseSystemLocker");
                openSystemLockerSettings();
                break;
        }
    }

    /**
     * Opens the privacy policy page in whatever app handles ACTION_VIEW for its http URI;
     * runOnUiThread runs the launch at once when already on the main thread and posts it
     * otherwise.
     */
    public void openPrivacyPolicy(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url="http://203.0.113.10/Policy/Android/ColorScreenLocker/PrivacyPolicy.html";
                Uri uri = Uri.parse(url );
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a SENDTO mail intent from a mailto URI with the same recipient in CC and shows a
     * chooser. A non-empty problemClass replaces the default subject, and a non-empty moreDetail
     * is appended after the prefilled block. With both empty, the subject is the app name plus "
     * Feedback" and the body lists the app name, version code, Android release and device model,
     * ending with a "Your Suggestion:" line for the user. Any exception while building or
     * launching is printed and swallowed.
     */
    public void sendFeedback(String problemClass,String moreDetail) {
        Uri uri = Uri.parse("mailto:feedback@mail.example");
        try{
            String appName=getResources().getString(R.string.app_name);
            String subject = appName;
            String phone = Build.MODEL;
            String systemVersion = Build.VERSION.RELEASE;
            // getAppVersionCode yields 0 when the package lookup fails, so the body then reports
            // version 0.
            String appVersion = String.valueOf(getAppVersionCode(this));
            String all="App Name: "+appName+" android \nApp Version:"+appVersion+" \nSystem Version:"+systemVersion+" \nPhone:"+phone+" \nYour Suggestion:\n";
            String[] emailCC = { "feedback@mail.example" };
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_CC, emailCC);
            if (TextUtils.isEmpty(problemClass)){
                intent.putExtra(Intent.EXTRA_SUBJECT, subject+" Feedback");  //添加标题
            }else{
                intent.putExtra(Intent.EXTRA_SUBJECT, problemClass);  //添加标题
            }
            if (TextUtils.isEmpty(moreDetail)){
                intent.putExtra(Intent.EXTRA_TEXT, all);
            }else{
                intent.putExtra(Intent.EXTRA_TEXT, all+moreDetail);
            }
            startActivity(Intent.createChooser(intent, "Choose App"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads versionCode from this app's own PackageInfo; returns 0 when the lookup throws
     * NameNotFoundException.
     */
    private static int getAppVersionCode(Context mContext){
        PackageManager manager = mContext.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Sends the user to a system settings screen, then starts PromptActivity with instructions 300
     * ms later. The target depends on the device check in LockScreenPermission: flagged devices
     * get the developer settings action, others get ChooseLockGeneric below Android O and
     * SecuritySettings from O on, both addressed by explicit component. Any exception is
     * swallowed; one thrown before the post also skips the prompt.
     */
    private void openSystemLockerSettings(){
        try{
            // The placeholder action is overwritten by setAction on the flagged branch; on the
            // other branches the explicit component decides the target while this action stays on
            // the intent.
            Intent intent=new Intent("/");
            if (LockScreenPermission.isXiaomiDevice()) {
                intent.setAction("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
            }else{
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
                    ComponentName cm=new ComponentName("com.android.settings",
                            "com.android.settings.ChooseLockGeneric");
                    intent.setComponent(cm);
                }else{
                    ComponentName cm=new ComponentName("com.android.settings",
                            "com.android.settings.SecuritySettings");
                    intent.setComponent(cm);
                }
            }
            // Started only when some activity resolves it, since the named components may not
            // exist on every build; when nothing resolves, the prompt below is still posted.
            if (isIntentAvailable(this, intent)) {
                startActivityForResult(intent, 0);
            }else{
                Log.e("Test","isIntentAvailable false");
            }
            // The same Intent object is reused: setClass swaps the settings component for
            // PromptActivity while the action set above stays on it, and the 300 ms delay orders
            // this start after the settings launch.
            Handler handler=new Handler(getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    intent.setClass(SettingActivity.this, PromptActivity.class);
                    String prompt = getString(R.string.setting_prompt);
                    // Flagged devices get a separate prompt text, matching the developer settings
                    // screen they were sent to.
                    if (LockScreenPermission.isXiaomiDevice()) {
                        prompt = getString(R.string.setting_prompt_miui);
                    }
                    intent.putExtra("text_prompt", prompt);
                    startActivity(intent);
                }
            },300);
        }catch (Exception e){
        }
    }

    /**
     * True when PackageManager finds at least one activity for the intent among those accepting
     * the default category; an empty list means startActivity would have no target.
     */
    private boolean isIntentAvailable(Context mContext, Intent intent) {
        PackageManager packageManager =mContext.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so it plays the same exit animation as the back row; every other key
        // goes to the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.keep_position,R.anim.out_from_left);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
