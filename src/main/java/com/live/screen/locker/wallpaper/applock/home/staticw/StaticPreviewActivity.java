/*
 * Previews one wallpaper resource passed in the Intent and applies it to the home screen, the lock
 * screen or both. onCreate sizes the preview, loads a blurred background and the full local image,
 * keeping that bitmap for a fallback. The Set button opens a choice dialog, and its choice drives
 * applyWallpaper, which records analytics, saves lock-screen settings and, for the home screen,
 * hands the image to this app's live wallpaper service. Success comes either at once or later,
 * when the live wallpaper picker returns or the page resumes, and it ends in finishWithSuccess,
 * which saves preferences chosen by applyType and opens SuccessActivity.
 */
package com.live.screen.locker.wallpaper.applock.home.staticw;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.application.LockerScreenReceiver;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.stats.EventLogger;
import com.live.screen.locker.wallpaper.applock.util.PrefUtils;
import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;
import com.live.screen.locker.wallpaper.applock.util.StackBlur;
import com.live.screen.locker.wallpaper.applock.util.StatsHelper;
import com.live.screen.locker.wallpaper.applock.home.SuccessActivity;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.home.WallPaperFileCache;
import com.live.screen.locker.wallpaper.applock.permission.PermissionActivity;
import com.live.screen.locker.wallpaper.applock.permission.special.StoragePermission;
import com.live.screen.locker.wallpaper.applock.wall.render.ImageRenderer;
import com.live.screen.locker.wallpaper.applock.wall.service.ScreenPicWallService;
import com.live.screen.locker.wallpaper.applock.widget.ShareAppDialog;
import com.live.screen.locker.wallpaper.applock.widget.WallUseChooseDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 静态壁纸预览
 */

public class StaticPreviewActivity extends PermissionActivity implements View.OnClickListener {

    /**
     * Read from the "extra" Serializable extra and used by every apply step to get the name, icon,
     * zip field and local path.
     */
    private WallPaperResource resource;
    private WallPaperFileCache pathProvider;

    private FrameLayout previewContainer;
    private View setWallView;

    /**
     * Decoded local image from onCreate. It stays null until Glide delivers it, and only the
     * setBitmap fallback uses it, when no live wallpaper picker can be started.
     */
    private Bitmap previewBitmap;
    private WallUseChooseDialog wallpaperDialog;
    private String groupName;

    /**
     * Set once the live wallpaper picker has been launched, so onResume can detect a wallpaper
     * applied without an OK result. It is cleared before finishing so that success is reported
     * only once.
     */
    private boolean pendingWallpaperSet = false;

    // 1 home,2 lock，3 all
    private int applyType = 0;
    private boolean permissionRefused = false;
    private boolean permissionNeverAsk = false;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_preview);
        // Without this extra, onCreate stops here and the bare layout is left with no click
        // handlers attached.
        resource = (WallPaperResource) getIntent().getSerializableExtra("extra");
        if (resource == null) {
            return;
        }
        pathProvider = new WallPaperFileCache(this);
        previewContainer = findViewById(R.id.root_container);
        sizePreviewContainer();
        loadBlurBackground(resource.getContent_icon());

        final ImageView previewIcon = findViewById(R.id.static_preview_icon);
        // The preview uses the locally cached file, while the blurred background loads the
        // resource's icon URL.
        String local = pathProvider.getLocalPath(resource);
        Glide.with(this).asBitmap()
                .load(local)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if (bitmap != null) {
                            previewBitmap = bitmap;
                            previewIcon.setImageBitmap(bitmap);
                        }
                    }
                });

        setWallView = findViewById(R.id.set_wall_view);
        setWallView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);

        // Spaces become underscores because the name is part of the "Apply_" event name. For
        // example, "Nature Pack" is logged as Apply_Nature_Pack, and a missing name is logged as
        // Apply_NoGroupName.
        groupName = getIntent().getStringExtra("GroupName");
        if (TextUtils.isEmpty(groupName)) {
            groupName = "NoGroupName";
        } else {
            groupName = groupName.replace(" ", "_");
        }

        StatsHelper.onEvent(this, "Page", "StaticPreviewActivity");
    }

    /**
     * 适当调节预览View的大小
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void sizePreviewContainer() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);
        // Leaves a 60dp band above and below and keeps the screen's aspect ratio. On a 1080x1920
        // px screen where 60dp is 180 px, height is 1920 - 360 = 1560 and width is (int)(1560 *
        // 0.5625) = 877.
        params.height = height - ScreenUtils.dpToPx(this, 60.0F) * 2;
        params.width = (int) (params.height * ((float) width / height));
        previewContainer.setLayoutParams(params);
    }


    /**
     * 加载模糊背景
     */
    private void loadBlurBackground(String url) {
        final ImageView blurView = findViewById(R.id.blurimg);
        // A 100x100 decode keeps the blur cheap. The blur runs on a new thread and its result is
        // posted back with runOnUiThread, because views may only be changed on the main thread.
        RequestOptions options = new RequestOptions()
                .override(100, 100)
                .error(R.mipmap.icon_default);

        Glide.with(this).asBitmap().load(url).apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if (bitmap != null) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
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

                    // Glide passes the configured error drawable here, so on failure the
                    // background shows icon_default without blur.
                    @Override
                    public void onLoadFailed(Drawable placeholder) {
                        super.onLoadFailed(placeholder);
                        if (placeholder != null && blurView != null) {
                            blurView.setImageDrawable(placeholder);
                        }
                    }
                });
    }

    @SuppressWarnings("StringConcatenationInLoop")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_wall_view:
                StatsHelper.onEvent(this, "ImageWallPerviewAcitvityClicked", "Set");
                if (wallpaperDialog == null) {
                    wallpaperDialog = new WallUseChooseDialog(this);
                    // The dialog and its listener are built on the first tap and reused on later
                    // taps.
                    wallpaperDialog.setListener(new WallUseChooseDialog.OnUseChoiceListener() {
                        @Override
                        public void onChoice(int choice) {
                            // Any exception from applyWallpaper is dropped, so a failed apply just
                            // leaves the page open.
                            try {
                                applyWallpaper(choice);
                            } catch (Exception e) {
                                // Ignore
                            }
                        }
                    });
                }
                wallpaperDialog.show();
                break;
            case R.id.back:
                StatsHelper.onEvent(this, "ImageWallPerviewAcitvityClicked", "Back");
                finish();
                break;
            case R.id.share:
                StatsHelper.onEvent(this, "ImageWallPerviewAcitvityClicked", "Share");
                new ShareAppDialog(this).show();
                break;
            default:
                break;
        }
    }

    private void applyWallpaper(int type) {
        if (resource == null) {
            return;
        }

        // At most once per 86400 seconds, compared in epoch seconds, this logs an apply-user event
        // and restarts the window. A stored time of 0 is reported as NewUser. For example, a
        // stored 1000 and a current 87400 differ by 86400, so the event fires.
        long applyAllTime = PrefUtils.getLong(StaticPreviewActivity.this, "UserInfo", "ApplyTime");
        if (System.currentTimeMillis() / 1000 - applyAllTime >= 24 * 60 * 60) {
            PrefUtils.putLong(StaticPreviewActivity.this, "UserInfo", "ApplyTime", System.currentTimeMillis() / 1000);
            Map<String, String> userParams = new HashMap<>();
            userParams.put("Type", "Image");
            if (applyAllTime == 0) {
                userParams.put("User", "NewUser");
            } else {
                userParams.put("User", "OldUser");
            }
            StatsHelper.onEventWithParams(StaticPreviewActivity.this, "ImageApplyUserCnt", userParams);
        }

        boolean newUser = StatsHelper.isNewUserToday(this);
        if (newUser) {
            EventLogger.logEvent(this, "ImageApplyClick_NewUser");
        } else {
            EventLogger.logEvent(this, "ImageApplyClick_OldUser");
        }

        boolean isStorageGranted = StoragePermission.isStorageGranted(StaticPreviewActivity.this);
        boolean success = false;

        StatsHelper.onEvent(this, "ImagePreviewPageSetResAll", resource.getContent_name_en());
        StatsHelper.onEvent(this, "Apply_" + groupName, resource.getContent_name_en());
        StatsHelper.onEvent(this, "AllApplyCnt");
        StatsHelper.onEvent(this, "AllApplyImageCnt");
        Map<String, String> params = new HashMap<>();
        params.put("ResName", resource.getContent_name_en());
        // Dialog choice 0 means home only, 1 means lock only and 2 means both. applyType stores
        // these as 1, 2 or 3 for finishWithSuccess and onPopupGoFailed.
        if (type == 0) {
            applyType = 1;
            if (newUser) {
                EventLogger.logEvent(StaticPreviewActivity.this, "ImageApplyDesk_NewUser");
            } else {
                EventLogger.logEvent(StaticPreviewActivity.this, "ImageApplyDesk_OldUser");
            }
            params.put("Type", "Desk");
            StatsHelper.onEventWithParams(this, "ImagePreviewPageSetRes", params);
            StatsHelper.onEvent(this, "ImagePreviewPageClick", "Desk");
            StatsHelper.onEvent(this, "ImagePreviewPageSetDeskRes", resource.getContent_name_en());
            // 生成桌面壁纸配置
            ImageRenderer.saveImageSource(this, pathProvider.getLocalPath(resource));
            // The home-only path writes the renderer's image source before asking for the live
            // wallpaper, and it does no permission check.
            success = applyDesk();
        } else if (type == 1) {
            applyType = 2;
            // The code passed to ensurePermissions depends on whether storage access is already
            // granted. If it returns false, nothing is applied here, and onPopupGoFailed can
            // finish the work later for applyType 2 or 3.
            if (ensurePermissions(isStorageGranted ? 276 : 256)) {
                success = applyLockScreen();
            }
        } else if (type == 2) {
            applyType = 3;
            if (ensurePermissions(isStorageGranted ? 276 : 256)) {
                success = applyDeskAndLock();
            }
        }

        // For the paths that reach applyDesk, false can mean the picker was opened and success
        // will arrive later through onActivityResult or onResume.
        if (success) {
            finishWithSuccess();
        }
    }

    private boolean applyLockScreen() {
        if (StatsHelper.isNewUserToday(this)) {
            EventLogger.logEvent(this, "ImageApplyLock_NewUser");
        } else {
            EventLogger.logEvent(this, "ImageApplyLock_OldUser");
        }

        Map<String, String> params = new HashMap<>();
        params.put("ResName", resource.getContent_name_en());
        params.put("Type", "Lock");
        StatsHelper.onEventWithParams(this, "ImagePreviewPageSetRes", params);
        StatsHelper.onEvent(this, "ImagePreviewPageClick", "Lock");
        StatsHelper.onEvent(this, "ImagePreviewPageSetLockRes", resource.getContent_name_en());

        // Only saves the lock-screen image path and type; nothing is drawn here, so this method
        // returns true.
        WallPreferences.setLockStaticPicPath(this, pathProvider.getLocalPath(resource));
        WallPreferences.setLockWallType(StaticPreviewActivity.this, "lock_wall_type_static");

        return true;
    }

    private boolean applyDeskAndLock() {
        if (StatsHelper.isNewUserToday(this)) {
            EventLogger.logEvent(this, "ImageApplyDeskAndLock_NewUser");
        } else {
            EventLogger.logEvent(this, "ImageApplyDeskAndLock_OldUser");
        }

        Map<String, String> params = new HashMap<>();
        params.put("ResName", resource.getContent_name_en());
        params.put("Type", "Desk & Lock");
        StatsHelper.onEventWithParams(this, "ImagePreviewPageSetRes", params);
        StatsHelper.onEvent(this, "ImagePreviewPageClick", "Desk & Lock");
        StatsHelper.onEvent(this, "ImagePreviewPageSetDeskAndLockRes", resource.getContent_name_en());

        // 生成桌面壁纸配置
        ImageRenderer.saveImageSource(this, pathProvider.getLocalPath(resource));
        // Writes the same renderer source as the home-only path, plus the lock-screen settings;
        // the final result then depends on applyDesk.
        WallPreferences.setLockStaticPicPath(this, pathProvider.getLocalPath(resource));
        WallPreferences.setLockWallType(StaticPreviewActivity.this, "lock_wall_type_static");

        return applyDesk();
    }

    private boolean applyDesk() {
        // There are three outcomes. If this app's live wallpaper is running and a desk listener is
        // registered, the listener is told and success is immediate. If it is running without a
        // listener, it is cleared and picked again. If it is not running, the picker opens. The
        // last two cases return false and finish later.
        if (isLiveWallpaperActive(getApplicationContext())) {
            LockerScreenReceiver.WallRenderListener wallStateListener = LockerScreenReceiver.currentDeskListener();
            if (wallStateListener != null) {
                wallStateListener.onDeskReady();
                return true;
            }
            try {
                // Any exception from clearing or launching is ignored, and the method still
                // returns false.
                WallpaperManager.getInstance(this).clear();
                launchLiveWallpaperPicker();
            } catch (Exception e) {
            }
            return false;
        }
        launchLiveWallpaperPicker();
        return false;
    }

    private void launchLiveWallpaperPicker() {
        try {
            Intent chooser = new Intent();
            chooser.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            // Preselects this app's ScreenPicWallService in the system picker. Request code 17 is
            // matched in onActivityResult.
            ComponentName component = new ComponentName(getApplicationContext().getPackageName(), ScreenPicWallService.class.getCanonicalName());
            chooser.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
            startActivityForResult(chooser, 17);
            // The flag is set only when startActivityForResult did not throw.
            pendingWallpaperSet = true;
        } catch (Exception e) {
            e.printStackTrace();
            // 无法打开动态壁纸选择器时直接设置静态图片
            if (setStaticBitmapAsWallpaper()) {
                finishWithSuccess();
            }
        }
    }

    /**
     * 是否动态壁纸已经生效
     */
    public static boolean isLiveWallpaperActive(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        // getWallpaperInfo is null while a static image is the wallpaper. Only a running live
        // wallpaper from this package, with this exact service class, counts as active.
        WallpaperInfo wallInfo = wallpaperManager.getWallpaperInfo();
        if (wallInfo != null) {
            String pkgName = wallInfo.getPackageName();
            String className = wallInfo.getServiceName();
            if (TextUtils.equals(pkgName, context.getPackageName())
                    && TextUtils.equals(className, ScreenPicWallService.class.getCanonicalName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before onResume, so clearing the flag here keeps
        // checkPendingWallpaper from finishing a second time.
        if (requestCode == 17 && resultCode == RESULT_OK) {
            pendingWallpaperSet = false;
            finishWithSuccess();
        }
    }

    private void finishWithSuccess() {
        // Home settings store the resource's zip field, while lock settings store the local file
        // path. An applyType of 0 saves nothing and only opens SuccessActivity.
        if (applyType == 1) {
            if (resource != null) {
                WallPreferences.setHomeWallPic(this, resource.getContent_zip());
                WallPreferences.setHomeWallType(StaticPreviewActivity.this, "home_wall_type_static");
            }
            EventLogger.logEvent(this, "ImageApplyDeskSuccess");
        } else if (applyType == 2) {
            if (resource != null) {
                WallPreferences.setLockerWallPic(this, pathProvider.getLocalPath(resource));
            }
            EventLogger.logEvent(this, "ImageApplyLockSuccess");
        } else if (applyType == 3) {
            if (resource != null) {
                WallPreferences.setHomeWallPic(this, resource.getContent_zip());
                WallPreferences.setHomeWallType(StaticPreviewActivity.this, "home_wall_type_static");
                WallPreferences.setLockerWallPic(this, pathProvider.getLocalPath(resource));
            }
            EventLogger.logEvent(this, "ImageApplyDeskAndLockSuccess");
        }
        Intent intent = new Intent(StaticPreviewActivity.this, SuccessActivity.class);
        intent.putExtra("wall_live", false);
        startActivity(intent);
        finish();
    }

    private boolean setStaticBitmapAsWallpaper() {
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            try {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(StaticPreviewActivity.this);
                // On Android N and later, the lock-screen-specific wallpaper is then cleared so
                // that the lock screen follows this new system wallpaper. An IOException returns
                // false and the page stays open.
                wallpaperManager.setBitmap(previewBitmap);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    wallpaperManager.clear(WallpaperManager.FLAG_LOCK);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing an open dialog before the activity is destroyed avoids leaking its window.
        if (wallpaperDialog != null && wallpaperDialog.isShowing()) {
            wallpaperDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        checkPendingWallpaper();
    }

    /**
     * Covers pickers that return without RESULT_OK. If this app's live wallpaper is running when
     * the user comes back, the apply still counts as a success; otherwise the pending state is
     * simply dropped.
     */
    private void checkPendingWallpaper() {
        if (pendingWallpaperSet) {
            pendingWallpaperSet = false;
            if (isLiveWallpaperActive(getApplicationContext())) {
                finishWithSuccess();
            }
        }
    }

    @Override
    public void onPopupGoFailed() {
        boolean success = false;
        if (applyType == 2) {
            success = applyLockScreen();
        } else if (applyType == 3) {
            success = applyDeskAndLock();
        }
        if (success) {
            finishWithSuccess();
        }
    }

    @Override
    public void onPopupShown() {
        permissionRefused = true;
    }

    @Override
    public void onPermissionRequestStart() {
        permissionNeverAsk = true;
    }

    @Override
    public String getPageKey() {
        return "_ImagePreview";
    }
}
