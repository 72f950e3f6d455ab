/*
 * Previews one downloaded video wallpaper and applies it to the home screen, the lock screen or
 * both. The icon URL from the intent is shown over a blurred copy of itself. A LiveSurfaceView is
 * added beneath the icon a second after the window first gains focus, and the icon is hidden once
 * that surface reports a frame. Applying goes through a choice dialog whose index sets applyMode;
 * the home-screen path either notifies an already running app wallpaper or opens the system
 * live-wallpaper picker, whose result is checked in onActivityResult or on resume.
 * showSuccessAndExit reads applyMode to record the choice in preferences, opens the success screen
 * and finishes, while a volume slider feeds its level to preferences, the running wallpaper and
 * the preview surface.
 */
package com.live.screen.locker.wallpaper.applock.home.live;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.application.LockerScreenReceiver;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.home.SuccessActivity;
import com.live.screen.locker.wallpaper.applock.home.WallPaperFileCache;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.locker.LockerVideoWallpaper;
import com.live.screen.locker.wallpaper.applock.permission.PermissionActivity;
import com.live.screen.locker.wallpaper.applock.permission.special.StoragePermission;
import com.live.screen.locker.wallpaper.applock.stats.EventLogger;
import com.live.screen.locker.wallpaper.applock.util.PrefUtils;
import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;
import com.live.screen.locker.wallpaper.applock.util.StackBlur;
import com.live.screen.locker.wallpaper.applock.util.StatsHelper;
import com.live.screen.locker.wallpaper.applock.util.download.TaskExecutors;
import com.live.screen.locker.wallpaper.applock.wall.render.BaseRenderer;
import com.live.screen.locker.wallpaper.applock.wall.render.VideoSourceRenderer;
import com.live.screen.locker.wallpaper.applock.wall.render.WallRenderer;
import com.live.screen.locker.wallpaper.applock.wall.service.ScreenWallService;
import com.live.screen.locker.wallpaper.applock.widget.ShareAppDialog;
import com.live.screen.locker.wallpaper.applock.widget.WallUseChooseDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LiveWallPreviewActivity extends PermissionActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, LiveSurfaceView.FrameListener {

    private FrameLayout rootContainer;
    private ImageView liveIcon;
    private LiveSurfaceView liveSurface;

    private TextView applyButton;

    private LinearLayout volumeLayout;
    private SeekBar volumeSeekBar;

    /**
     * Set once the system live-wallpaper picker has been launched; onActivityResult or onResume,
     * whichever sees it first, clears it.
     */
    private boolean waitingForPicker = false;
    /**
     * Set by the lock-screen apply paths so that copyWallpaperToSystem writes the lock video path
     * and type once more after the picker returns.
     */
    private boolean applyLock = false;
    private boolean popupShown = false;
    private boolean permissionRequestStarted = false;

    private WallUseChooseDialog chooseDialog;

    /**
     * Answers whether the resource is downloaded and gives its local video path to every apply
     * step.
     */
    private WallPaperFileCache resourceChecker;
    private WallPaperResource wallResource;
    private String groupName;

    /**
     * Hides the volume panel; it is posted with a 3 s delay whenever the panel is shown or the
     * slider is released, and removed while the user drags.
     */
    private Runnable hideVolumeTask = new Runnable() {
        @Override
        public void run() {
            if (volumeLayout != null) {
                volumeLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 0 until a choice is made, then 1 for home, 2 for lock and 3 for both, as set in
     * applyWallpaper; showSuccessAndExit and onPopupGoFailed branch on it.
     */
    private int applyMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_wall_preview);

        liveIcon = findViewById(R.id.live_wall_icon);
        // The same icon URL feeds both the foreground preview image and the blurred background.
        String url = getIntent().getStringExtra("wall_icon");
        Glide.with(this).load(url).into(liveIcon);

        rootContainer = findViewById(R.id.root_container);
        adjustRootSize();

        applyButton = findViewById(R.id.live_apply);
        applyButton.setOnClickListener(this);

        resourceChecker = new WallPaperFileCache(this);
        // May be null when the extra is absent; every apply path is reached only after a null
        // check on it.
        wallResource = (WallPaperResource) getIntent().getSerializableExtra("extra_wall");

        // 背景模糊
        loadBlurBackground(url);

        volumeLayout = findViewById(R.id.voice_adjust);
        volumeSeekBar = findViewById(R.id.adjust_seekbar);
        volumeSeekBar.setOnSeekBarChangeListener(this);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.adjust).setOnClickListener(this);

        // Spaces become underscores because the name becomes part of the event name Apply_<group>;
        // for example "Hot Picks" is logged as Apply_Hot_Picks. A missing or empty name becomes
        // NoGroupName.
        groupName = getIntent().getStringExtra("GroupName");
        if (TextUtils.isEmpty(groupName)) {
            groupName = "NoGroupName";
        } else {
            groupName = groupName.replace(" ", "_");
        }
        StatsHelper.onEvent(this, "Page", "LiveWallPreviewActivity");
    }

    /**
     * Sizes the preview container to the screen's aspect ratio after reserving a margin above and
     * below. For example, on a 1080x1920 px screen where 60 dp is 180 px, the height is 1920 - 360
     * = 1560 and the width is (int)(1560 * 1080 / 1920) = 877.
     */
    private void adjustRootSize() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        // 高度上下各留 60 dp，宽度按屏幕比例
        int margin = ScreenUtils.dpToPx(this, 60.0F);
        params.height = screenHeight - margin * 2;
        //noinspection SuspiciousNameCombination
        params.width = (int) (params.height * ((float) screenWidth / screenHeight));
        rootContainer.setLayoutParams(params);
    }

    /**
     * Loads the icon at a 100x100 target size, blurs it on a new thread and posts the result back
     * to the UI thread, so the blur work never runs on the UI thread.
     */
    private void loadBlurBackground(String url) {
        final ImageView blurView = findViewById(R.id.blurimg);
        RequestOptions options = new RequestOptions().override(100, 100)
                .error(R.mipmap.icon_default);
        Glide.with(this)
                .asBitmap()
                .load(url)
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if (bitmap != null) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null blur result leaves the background view unchanged.
                                    final Bitmap blur = StackBlur.blur(bitmap, 10, true);
                                    if (blur != null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                blurView.setImageBitmap(blur);
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (errorDrawable != null && blurView != null) {
                            blurView.setImageDrawable(errorDrawable);
                        }
                    }
                });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && liveSurface == null) {
            liveSurface = new LiveSurfaceView(this);
            liveSurface.setListener(this);
            rootContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams params =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    if (liveSurface != null)
                        rootContainer.addView(liveSurface, 0, params);
                }
            }, 1000);
        }
    }

    /**
     * The preview surface is resumed only when returning from the settings screen that onPause
     * paused it for; after that, the method checks whether a picker round trip applied the
     * wallpaper.
     */
    @Override
    protected void onResume() {
        // Read before super.onResume, which clears it.
        boolean returningFromSettings = awaitingSettings;
        super.onResume();
        MobclickAgent.onResume(this);
        if (returningFromSettings && liveSurface != null) {
            liveSurface.setPaused(false);
        }
        onLiveWallpaperReturned();
    }

    /**
     * Handles a return from the picker that onActivityResult has not already handled. If this
     * app's wallpaper service is now the active live wallpaper, the apply is finished; otherwise
     * the flag is just cleared and the user stays on the preview.
     */
    private void onLiveWallpaperReturned() {
        // 系统界面返回时要检测是否设置了动态壁纸
        if (waitingForPicker) {
            waitingForPicker = false;
            boolean success = isLiveWallpaperActive(getApplicationContext());
            if (success) {
                copyWallpaperToSystem();
            }
        }
    }

    @Override
    protected void onPause() {
        if (awaitingSettings && liveSurface != null) {
            liveSurface.setPaused(true);
        }
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * The surface is removed and released before super.onDestroy, and the icon is made visible
     * again since the surface that replaced it is gone. hideVolumeTask is removed from the panel's
     * queue before the field is nulled, so a pending post does not run.
     */
    @Override
    protected void onDestroy() {
        if (liveSurface != null) {
            rootContainer.removeView(liveSurface);
            liveSurface.release();
            liveSurface = null;
            if (liveIcon != null && liveIcon.getVisibility() == View.GONE) {
                liveIcon.setVisibility(View.VISIBLE);
            }
        }
        if (chooseDialog != null && chooseDialog.isShowing()) {
            chooseDialog.dismiss();
            chooseDialog = null;
        }
        if (volumeLayout != null) {
            volumeLayout.removeCallbacks(hideVolumeTask);
            hideVolumeTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onFrameReady() {
        if (liveIcon != null && liveIcon.getVisibility() == View.VISIBLE) {
            liveIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                StatsHelper.onEvent(this, "VideoWallPerviewAcitvityClicked", "Back");
                finish();
                break;

            case R.id.share:
                StatsHelper.onEvent(this, "VideoWallPerviewAcitvityClicked", "Share");
                new ShareAppDialog(this).show();
                break;

            case R.id.live_apply:
                StatsHelper.onEvent(this, "VideoWallPerviewAcitvityClicked", "Apply");
                showApplyDialog();
                break;

            case R.id.adjust:
                StatsHelper.onEvent(this, "VideoWallPerviewAcitvityClicked", "Adjust");
                // Toggles the volume panel. Hiding it also cancels the pending auto-hide. Showing
                // it sets the slider from the stored 0..1 volume scaled to the slider maximum; for
                // example, 0.5 with a max of 100 gives 50.
                if (volumeLayout.getVisibility() == View.VISIBLE) {
                    volumeLayout.setVisibility(View.GONE);
                    if (volumeLayout != null) {
                        volumeLayout.removeCallbacks(hideVolumeTask);
                    }
                } else {
                    volumeLayout.setVisibility(View.VISIBLE);
                    float volume = WallPreferences.getVoiceVolume(this);
                    volumeSeekBar.setProgress((int) (volume * volumeSeekBar.getMax()));
                    showVolumeLayout();
                    // 显示 3 秒
                    volumeLayout.postDelayed(hideVolumeTask, 3000);
                }
                break;

            default:
                break;
        }
    }

    private void showVolumeLayout() {
        // Fades the panel in from transparent over 500 ms.
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(500L);
        if (volumeLayout != null) {
            volumeLayout.setAnimation(animation);
        }
        animation.start();
    }

    /**
     * Does nothing unless the resource is non-null and already downloaded. The dialog is built
     * once and reused, and its choice index goes straight to applyWallpaper; an exception from
     * that call ends in the empty catch and the preview stays open.
     */
    private void showApplyDialog() {
        if (wallResource != null && resourceChecker.isDownloaded(wallResource)) {
            if (chooseDialog == null) {
                chooseDialog = new WallUseChooseDialog(this);
                chooseDialog
                        .setListener(new WallUseChooseDialog.OnUseChoiceListener() {
                            @Override
                            public void onChoice(int flag) {
                                try {
                                    applyWallpaper(flag);
                                } catch (Exception e) {
                                }
                            }
                        });
            }
            chooseDialog.show();
        }
    }

    /**
     * Maps the dialog index to a target: 0 for the home screen, 1 for the lock screen and 2 for
     * both, while any other index logs events but applies nothing. The home path saves the video
     * source and calls applyDesktop directly, whereas the lock paths proceed only if
     * ensurePermissions returns true. On success the method ends in showSuccessAndExit; when the
     * picker is opened instead, applyDesktop returns false and the flow continues in
     * onActivityResult or onResume.
     */
    private void applyWallpaper(int type) {
        if (wallResource == null) {
            return;
        }
        long applyTime = PrefUtils.getLong(this, "UserInfo", "ApplyTime");
        long currTime = System.currentTimeMillis() / 1000;
        // ApplyTime is kept in seconds, so this daily user-count event fires at most once per
        // 86400 s. For example, with a stored value of 1000 and a current time of 90000, the
        // difference 89000 is at least 86400, so the event fires and 90000 is stored. A stored 0
        // is reported as NewUser and any other value as OldUser.
        if (currTime - applyTime >= 24 * 60 * 60) {
            PrefUtils.putLong(this, "UserInfo", "ApplyTime", System.currentTimeMillis() / 1000);
            Map<String, String> eventResourceMap = new HashMap<>();
            eventResourceMap.put("Type", "Video");
            if (applyTime == 0) {
                eventResourceMap.put("User", "NewUser");
            } else {
                eventResourceMap.put("User", "OldUser");
            }
            StatsHelper.onEventWithParams(this, "VideoApplyUserCnt", eventResourceMap);
        }

        boolean isNewUser = StatsHelper.isNewUserToday(this);
        if (isNewUser)
            EventLogger.logEvent(this, "VideoApplyClick_NewUser");
        else
            EventLogger.logEvent(this, "VideoApplyClick_OldUser");

        StatsHelper.onEvent(this, "VideoPreviewPageSetResAll", wallResource.getContent_name_en());
        StatsHelper.onEvent(this, "Apply_" + groupName, wallResource.getContent_name_en());
        StatsHelper.onEvent(this, "AllApplyCnt");
        StatsHelper.onEvent(this, "AllApplyVideoyCnt");

        Map<String, String> eventResourceMap = new HashMap<>();
        eventResourceMap.put("ResName", wallResource.getContent_name_en());

        boolean grantedStorage = StoragePermission.isStorageGranted(this);
        boolean success = false;
        if (type == 0) {
            // applyMode is set before applying so that showSuccessAndExit and the later callbacks
            // know the target even after a picker round trip.
            applyMode = 1;
            // 桌面
            if (isNewUser)
                EventLogger.logEvent(this, "VideoApplyDesk_NewUser");
            else
                EventLogger.logEvent(this, "VideoApplyDesk_OldUser");

            eventResourceMap.put("Type", "Desk");
            StatsHelper.onEventWithParams(this, "VideoPreviewPageSetRes", eventResourceMap);
            StatsHelper.onEvent(this, "VideoPreviewPageSetDeskRes", wallResource.getContent_name_en());
            StatsHelper.onEvent(this, "VideoPreviewPageClick", "Desk");
            VideoSourceRenderer.saveVideoSource(this, resourceChecker.getLocalPath(wallResource));
            success = applyDesktop();
        } else if (type == 1) {
            applyMode = 2;
            // 锁屏
            int perm = grantedStorage ? 276 : 256;
            if (ensurePermissions(perm)) {
                success = applyLockScreen();
            }
        } else if (type == 2) {
            applyMode = 3;
            // 桌面和锁屏
            int perm = grantedStorage ? 276 : 256;
            if (ensurePermissions(perm)) {
                success = applyDeskAndLock();
            }
        }

        if (success) {
            showSuccessAndExit();
        }
    }

    /**
     * Records the lock choice, sets applyLock, and saves the video path and the live lock type. It
     * touches no system wallpaper and always returns true.
     */
    private boolean applyLockScreen() {
        if (StatsHelper.isNewUserToday(this))
            EventLogger.logEvent(this, "VideoApplyLock_NewUser");
        else
            EventLogger.logEvent(this, "VideoApplyLock_OldUser");

        Map<String, String> map = new HashMap<>();
        map.put("ResName", wallResource.getContent_name_en());
        map.put("Type", "Lock");

        StatsHelper.onEventWithParams(this, "VideoPreviewPageSetRes", map);
        StatsHelper.onEvent(this, "VideoPreviewPageSetLockRes", wallResource.getContent_name_en());
        StatsHelper.onEvent(this, "VideoPreviewPageClick", "Lock");

        applyLock = true;
        LockerVideoWallpaper.setVideoPath(this, resourceChecker.getLocalPath(wallResource));
        WallPreferences.setLockWallType(this, "lock_wall_type_live");
        return true;
    }

    /**
     * Saves the video for both the home renderer and the lock screen before calling applyDesktop,
     * so the result only reflects whether the home part completed without needing the picker.
     */
    private boolean applyDeskAndLock() {
        if (StatsHelper.isNewUserToday(this))
            EventLogger.logEvent(this, "VideoApplyDeskAndLock_NewUser");
        else
            EventLogger.logEvent(this, "VideoApplyDeskAndLock_OldUser");

        Map<String, String> map = new HashMap<>();
        map.put("ResName", wallResource.getContent_name_en());
        map.put("Type", "Desk & Lock");

        StatsHelper.onEventWithParams(this, "VideoPreviewPageSetRes", map);
        StatsHelper.onEvent(this, "VideoPreviewPageSetDeskAndLockRes", wallResource.getContent_name_en());
        StatsHelper.onEvent(this, "VideoPreviewPageClick", "Desk & Lock");

        applyLock = true;

        VideoSourceRenderer.saveVideoSource(this, resourceChecker.getLocalPath(wallResource));
        LockerVideoWallpaper.setVideoPath(this, resourceChecker.getLocalPath(wallResource));
        WallPreferences.setLockWallType(this, "lock_wall_type_live");
        return applyDesktop();
    }

    /**
     * Persists which screens now use this resource, based on applyMode. Mode 1 stores the home
     * picture and the live home type, mode 2 stores only the lock picture because the lock type
     * was set while applying, and mode 3 stores both. Any other mode stores nothing but still
     * opens SuccessActivity and finishes.
     */
    private void showSuccessAndExit() {
        if (applyMode == 1) {
            if (wallResource != null) {
                WallPreferences.setHomeWallPic(this, wallResource.getContent_zip());
                WallPreferences.setHomeWallType(this, "home_wall_type_live");
            }
            EventLogger.logEvent(this, "VideoApplyDeskSuccess");
        } else if (applyMode == 2) {
            if (wallResource != null) {
                WallPreferences.setLockerWallPic(this, wallResource.getContent_zip());
            }
            EventLogger.logEvent(this, "VideoApplyLockSuccess");
        } else if (applyMode == 3) {
            if (wallResource != null) {
                WallPreferences.setLockerWallPic(this, wallResource.getContent_zip());
                WallPreferences.setHomeWallPic(this, wallResource.getContent_zip());
                WallPreferences.setHomeWallType(this, "home_wall_type_live");
            }
            EventLogger.logEvent(this, "VideoApplyDeskAndLockSuccess");
        }
        Intent intent = new Intent(this, SuccessActivity.class);
        intent.putExtra("wall_live", true);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true only when this app's wallpaper service is already the active live wallpaper and
     * a desk listener is registered; in that case the listener is told the new source is ready. In
     * every other case false is returned and the system picker is opened, or, if clear throws,
     * nothing further happens.
     */
    private boolean applyDesktop() {
        boolean success = false;
        boolean isLiveApplied = isLiveWallpaperActive(getApplicationContext());
        if (isLiveApplied) {
            LockerScreenReceiver.WallRenderListener listener = LockerScreenReceiver.currentDeskListener();
            if (listener != null) {
                listener.onDeskReady();
                success = true;
            } else {
                try {
                    // 先清除 设置失败了再重新设置一次
                    WallpaperManager manager = WallpaperManager.getInstance(this);
                    manager.clear();
                    startLiveWallpaperPicker();
                } catch (Exception ex) {
                }
            }
        } else {
            startLiveWallpaperPicker();
        }
        return success;
    }

    /**
     * Asks the system to change the live wallpaper with this app's ScreenWallService preselected;
     * request code 17 matches the check in onActivityResult. waitingForPicker is set only after
     * the launch returns, so a failed launch leaves it false. The toast uses the application
     * context and is delayed 1.5 s, so it can still appear after the fallback below finishes the
     * activity.
     */
    private void startLiveWallpaperPicker() {
        boolean error = true;
        try {
            Intent intent = new Intent();
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(getApplicationContext().getPackageName(),
                            ScreenWallService.class.getCanonicalName()));
            startActivityForResult(intent, 17);
            waitingForPicker = true;
            error = false;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // 当做静态壁纸
            // 提示下
            final Context appCtx = getApplicationContext();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appCtx, "Sorry! your system not support live wallpaper! We use static wallpaper replaced!", Toast.LENGTH_LONG).show();
                }
            }, 1500);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The static fallback runs only when the icon has loaded as a BitmapDrawable with a bitmap
        // that is not recycled. Otherwise nothing is set and the user stays on the preview.
        if (error && liveIcon != null) {
            Drawable drawable = liveIcon.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
                if (bmp != null && !bmp.isRecycled()) {
                    boolean success = setStaticWallpaper(bmp);
                    if (success) {
                        showSuccessAndExit();
                    }
                }
            }
        }
    }

    /**
     * On Android N and later, the separate lock-screen image is cleared after setting the bitmap,
     * so the lock screen shows this same system wallpaper. An IOException gives false, while other
     * exceptions propagate.
     */
    private boolean setStaticWallpaper(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) {
            return false;
        }
        try {
            WallpaperManager manager = WallpaperManager.getInstance(this);
            manager.setBitmap(bmp);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                manager.clear(WallpaperManager.FLAG_LOCK);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True only when the current wallpaper is a live wallpaper whose package and service class
     * match this app's ScreenWallService. A static wallpaper has no WallpaperInfo, so it gives
     * false.
     */
    public static boolean isLiveWallpaperActive(Context context) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        if (info != null) {
            String pkg = info.getPackageName();
            String name = info.getServiceName();
            return TextUtils.equals(pkg, context.getPackageName())
                    && TextUtils.equals(name, ScreenWallService.class.getCanonicalName());
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            waitingForPicker = false;
            copyWallpaperToSystem();
        }
    }

    /**
     * On Android N and later, when a live wallpaper is active and a lock wallpaper id exists, this
     * method re-applies the lock settings if a lock mode was chosen. It then copies the current
     * wallpaper image onto the lock screen on a background executor. showSuccessAndExit runs
     * whatever the version or outcome, without waiting for that copy.
     */
    private void copyWallpaperToSystem() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                final WallpaperManager manager = WallpaperManager.getInstance(this);
                if (manager != null && manager.getWallpaperInfo() != null
                        && manager.getWallpaperId(WallpaperManager.FLAG_LOCK) >= 0) {
                    Log.e("tag", "sdsdxx:" + manager.getWallpaperId(WallpaperManager.FLAG_SYSTEM));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // 锁屏功能
                        if (applyLock) {
                            // Cleared first so the lock settings are written only once per apply.
                            applyLock = false;
                            LockerVideoWallpaper.setVideoPath(this, resourceChecker.getLocalPath(wallResource));
                            WallPreferences.setLockWallType(this, "lock_wall_type_live");
                        }
                        TaskExecutors.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (ActivityCompat.checkSelfPermission(
                                        LiveWallPreviewActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    // Without read-storage permission the lock-screen copy is
                                    // skipped, while the rest of the apply still completes.
                                    return;
                                }
                                // 把当前壁纸图复制到锁屏
                                Drawable drawable = manager.getFastDrawable();
                                if (drawable != null) {
                                    int w = drawable.getIntrinsicWidth();
                                    int h = drawable.getIntrinsicHeight();
                                    // The bitmap takes the drawable's intrinsic width and height.
                                    Bitmap bitmap = Bitmap.createBitmap(w, h,
                                            Bitmap.Config.ARGB_8888);
                                    drawable.draw(new Canvas(bitmap));
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            // With a null crop hint and FLAG_LOCK, the whole
                                            // bitmap goes to the lock screen only, leaving the
                                            // home live wallpaper running.
                                            manager.setBitmap(
                                                    bitmap, null, true, WallpaperManager.FLAG_LOCK);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }
            } catch (Exception ex) {
            }
        }
        showSuccessAndExit();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // empty
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (volumeLayout != null) {
            volumeLayout.removeCallbacks(hideVolumeTask);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int globalProgress = seekBar.getProgress();
        int globalMax = seekBar.getMax();
        if (globalMax > 0) {
            float volume = (float) globalProgress / globalMax;
            WallPreferences.setVoiceVolume(this, volume);

            // 正在运行的壁纸同步新音量
            LockerScreenReceiver.WallRenderListener listener = LockerScreenReceiver.currentDeskListener();
            if (listener != null) {
                WallRenderer wallRenderer = listener.getWallController();
                if (wallRenderer != null) {
                    BaseRenderer renderer = wallRenderer.getDelegate();
                    if (renderer != null && renderer instanceof VideoSourceRenderer) {
                        ((VideoSourceRenderer) renderer).setVolume(volume);
                    }
                }
            }

            // 应用自身显示界面要修改值
            liveSurface.setVolume(volume);
        }
        volumeLayout.removeCallbacks(hideVolumeTask);
        volumeLayout.postDelayed(hideVolumeTask, 3000L);
    }

    @Override
    public void onPopupGoFailed() {
        if (applyMode == 2) {
            boolean success = applyLockScreen();
            if (success) {
                showSuccessAndExit();
            }
        } else if (applyMode == 3) {
            boolean success = applyDeskAndLock();
            if (success) {
                showSuccessAndExit();
            }
        }
    }

    @Override
    public void onPopupShown() {
        popupShown = true;
    }

    @Override
    public void onPermissionRequestStart() {
        permissionRequestStarted = true;
    }

    @Override
    public String getPageKey() {
        // Fixed key this page returns to the permission base class.
        return "_VideoPreview";
    }
}
