/*
 * Shows a preview of the wallpaper resource passed in the intent: a Glide-loaded picture, a
 * blurred copy behind it, and a DragSurfaceView that is added about a second after the window
 * first gains focus. Apply opens a chooser whose indexes 0, 1 and 2 map to result 1 (desk), 2
 * (lock) and 3 (desk and lock). Each choice writes picture and effect paths into WallPreferences.
 * Desk targets go through the system live-wallpaper picker for ScreenDragPicWallService; its
 * outcome arrives in onActivityResult, or in onResume through pickerPending. Lock targets may wait
 * on the PermissionActivity callbacks, and successful paths end in finishSetting, which opens
 * SuccessActivity.
 */
package com.live.screen.locker.wallpaper.applock.home.drag;

import android.Manifest;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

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
import com.live.screen.locker.wallpaper.applock.util.download.TaskExecutors;
import com.live.screen.locker.wallpaper.applock.home.SuccessActivity;
import com.live.screen.locker.wallpaper.applock.home.WallPaperFileCache;
import com.live.screen.locker.wallpaper.applock.home.data.FilterConfig;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.permission.PermissionActivity;
import com.live.screen.locker.wallpaper.applock.wall.service.ScreenDragPicWallService;
import com.live.screen.locker.wallpaper.applock.widget.ShareAppDialog;
import com.live.screen.locker.wallpaper.applock.widget.WallUseChooseDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 拖拽壁纸预览页，可设置为桌面、锁屏或桌面和锁屏
 */
public class DragWallPreviewActivity extends PermissionActivity implements View.OnClickListener, DragSurfaceView.FrameReadyListener {

    /**
     * Request code matched in onActivityResult to recognise the return from the live-wallpaper
     * picker.
     */
    private static final int REQ_PICK_LIVE_WALLPAPER = 0x11;

    /**
     * Gates applyWallpaper: the chooser only opens for a resource this cache reports as
     * downloaded.
     */
    private WallPaperFileCache fileCache;
    /**
     * Created lazily on the first Apply and then reused, so its listener is registered once;
     * onDestroy dismisses it if it is still showing.
     */
    private WallUseChooseDialog dialog;

    private WallPaperResource wallPaperResource;

    private FrameLayout viewroot;
    private ImageView drag_wall_icon;
    /**
     * Null until the first window focus. The null check in onWindowFocusChanged also keeps a
     * second surface from being created; onDestroy releases it and sets it back to null.
     */
    private DragSurfaceView dragSurfaceView;
    /**
     * Only used to build the per-group event name "Apply_" plus this value in applyToTarget.
     */
    private String groupName;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drag_wall_preview);
        drag_wall_icon = findViewById(R.id.drag_wall_icon);

        // Without the extra there is nothing to preview, so the activity closes before any view
        // work.
        wallPaperResource = (WallPaperResource) getIntent().getSerializableExtra("extra_wall");
        if (wallPaperResource == null) {
            finish();
            return;
        }
        // The same value serves as the Glide load source here and later as the stored lock and
        // home picture path.
        String imgUrl = wallPaperResource.getContent_zip();

        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_default);
        Glide.with(this)
                .load(imgUrl)
                .apply(options)
                .into(drag_wall_icon);

        viewroot = findViewById(R.id.root_container);
        // Must run after viewroot is found, because it replaces that container's layout params.
        setupFullscreenWallpaperLayout();
        View apply = findViewById(R.id.drag_apply);
        apply.setOnClickListener(this);
        fileCache = new WallPaperFileCache(this);
        applyWallpaperBlurBackground(imgUrl);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);

        // Example: "Top Picks" becomes "Top_Picks", giving the event "Apply_Top_Picks"; null or ""
        // gives "NoGroupName".
        groupName = getIntent().getStringExtra("GroupName");
        if (TextUtils.isEmpty(groupName)) {
            groupName = "NoGroupName";
        } else {
            groupName = groupName.replace(" ", "_");
        }
        StatsHelper.onEvent(this, "Page", "DragWallPreviewActivity");
    }

    /**
     * Shrinks the container to the screen's aspect ratio with a 60dp gap above and below. Example:
     * a 1080x1920 screen at density 3 has a margin of 180px, so height = 1920 - 360 = 1560 and
     * width = 1560 * 0.5625 = 877 after truncation.
     */
    private void setupFullscreenWallpaperLayout() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        final int screenWidth = ScreenUtils.getScreenWidth(this);
        final int screenHeight = ScreenUtils.getScreenHeight(this);
        int margin = ScreenUtils.dpToPx(this, 60.0F);
        params.height = screenHeight - 2 * margin;
        // The width follows from the reduced height, so the preview keeps the screen's proportions
        // instead of filling the full width.
        params.width = (int) (params.height * ((float) screenWidth / (float) screenHeight));
        viewroot.setLayoutParams(params);
    }

    /**
     * Loads a 100x100 downscaled bitmap for the blur, which keeps the blur work small. The blurred
     * result replaces the placeholder once it is ready.
     */
    private void applyWallpaperBlurBackground(String imgUrl) {
        final ImageView blurimg = findViewById(R.id.blurimg);
        RequestOptions options = new RequestOptions()
                .override(100, 100)
                .placeholder(R.mipmap.icon_default);
        Glide.with(this)
                .asBitmap()
                .load(imgUrl)
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (resource != null) {
                            // Blurring runs on a plain background thread so the UI thread is not
                            // held up. The result is handed back through runOnUiThread because the
                            // ImageView may only be touched on the UI thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final Bitmap bitmap = StackBlur.blur(resource, 10, true);
                                    // If the blur yields null, the view keeps whatever Glide last
                                    // showed in it.
                                    if (bitmap != null) {
                                        DragWallPreviewActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                blurimg.setImageBitmap(bitmap);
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
                        if (errorDrawable != null && blurimg != null)
                            blurimg.setImageDrawable(errorDrawable);
                    }
                });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus gain, when the layout has been measured; later focus changes
        // skip because the field is already set.
        if (hasFocus && dragSurfaceView == null) {
            dragSurfaceView = new DragSurfaceView(this, true, true, false);
            dragSurfaceView.setListener(this);
            // Adding is delayed by one second. The inner null check covers onDestroy clearing the
            // field during that delay.
            viewroot.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    if (dragSurfaceView != null) {
                        // Index 0 puts the surface beneath the container's other children, so the
                        // static preview icon draws over it until onFrameReady hides it.
                        viewroot.addView(dragSurfaceView, 0, params);
                    }
                }
            }, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // onActivityResult is delivered before onResume. A RESULT_OK return has therefore already
        // cleared pickerPending, and this call only handles returns with other result codes.
        applyPendingWallpaper();
    }

    /**
     * 应用待设置的壁纸
     */
    private void applyPendingWallpaper() {
        // The flag is set only after the picker actually launched. If our service is not the
        // active wallpaper afterwards, the flag is cleared and the page stays open with nothing
        // applied.
        if (pickerPending) {
            pickerPending = false;
            if (isLiveWallpaperActive(getApplicationContext())) {
                applyCurrentWallpaper();
            }
        }
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The surface is detached from the container before release(). The preview icon that
        // onFrameReady hid is made visible again.
        if (dragSurfaceView != null) {
            viewroot.removeView(dragSurfaceView);
            dragSurfaceView.release();
            dragSurfaceView = null;
            if (drag_wall_icon != null && drag_wall_icon.getVisibility() == ImageView.GONE) {
                drag_wall_icon.setVisibility(ImageView.VISIBLE);
            }
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    /**
     * 设置目标：1 桌面，2 锁屏，3 桌面和锁屏
     */
    private int result = 0;


    /**
     * 设置预览壁纸
     */
    private void applyWallpaper() {
        // If the resource is not yet downloaded, tapping Apply does nothing and shows no message.
        if (wallPaperResource != null && fileCache.isDownloaded(wallPaperResource)) {
            if (dialog == null) {
                dialog = new WallUseChooseDialog(this);
                dialog.setListener(new WallUseChooseDialog.OnUseChoiceListener() {
                    @Override
                    public void onChoice(int index) {
                        // Any exception from applying is swallowed, so a failure leaves the
                        // preview open without feedback.
                        try {
                            applyToTarget(index);
                        } catch (Exception ignore) {
                        }
                    }
                });
            }
            dialog.show();
        }
    }

    private void applyToTarget(int index) {
        if (wallPaperResource == null) return;

        // 每天最多统计一次新老用户的应用次数
        long lastApplyTime = PrefUtils.getLong(this, "UserInfo", "ApplyTime");
        // Times are in seconds, and 86400 is one day. Example: a stored 1000 and a current 87400
        // differ by exactly 86400, so the event is sent and 87400 is stored. A stored 0 is
        // reported as NewUser.
        if (System.currentTimeMillis() / 1000L - lastApplyTime >= 86400L) {
            PrefUtils.putLong(this, "UserInfo", "ApplyTime", System.currentTimeMillis() / 1000L);
            Map<String, String> userMap = new HashMap<>();
            userMap.put("Type", "Drag");
            if (lastApplyTime == 0L) {
                userMap.put("User", "NewUser");
            } else {
                userMap.put("User", "OldUser");
            }
            StatsHelper.onEventWithParams(this, "DragApplyUserCnt", userMap);
        }
        // This new/old split comes from StatsHelper and is independent of the stored apply time
        // above.
        boolean newUser = StatsHelper.isNewUserToday(this);
        if (newUser) {
            EventLogger.logEvent(this, "DragApplyClick_NewUser");
        } else {
            EventLogger.logEvent(this, "DragApplyClick_OldUser");
        }

        StatsHelper.onEvent(this, "DragPreviewPageSetResAll", wallPaperResource.getContent_name_en());
        StatsHelper.onEvent(this, "Apply_" + groupName, wallPaperResource.getContent_name_en());
        StatsHelper.onEvent(this, "AllApplyCnt");

        StatsHelper.onEvent(this, "AllApplyVideoyCnt");

        // Becomes true only when the choice completed synchronously. It stays false when the
        // picker or a permission flow will call finishSetting later.
        boolean startPage = false;

        //记录

        Map<String, String> map = new HashMap<>();
        map.put("ResName", wallPaperResource.getContent_name_en());
        // Dialog index 0 is the desktop; result records the target for finishSetting and
        // onPopupGoFailed.
        if (index == 0) {
            result = 1;//设置桌面
            //桌面壁纸无需应用处授予权限
            if (newUser) {
                EventLogger.logEvent(this, "DragApplyDesk_NewUser");
            } else {
                EventLogger.logEvent(this, "DragApplyDesk_OldUser");
            }

            map.put("Type", "Desk");
            StatsHelper.onEventWithParams(this, "DragPreviewPageSetRes", map);
            StatsHelper.onEvent(this, "DragPreviewPageSetDeskRes", wallPaperResource.getContent_name_en());
            StatsHelper.onEvent(this, "DragPreviewPageClick", "Desk");

            // config.json in the resource's local folder names the drag picture and the particle
            // and click-effect subfolders. The folder paths are stored with a trailing separator.
            // If the config cannot be read, these preferences keep their old values but the live
            // wallpaper is still applied.
            String fullPath = new WallPaperFileCache(this).getLocalPath(wallPaperResource);
            String path = fullPath + "/config.json";

            FilterConfig filterConfig = FilterConfig.getFilterConfig(this, path);
            if (filterConfig != null) {
                WallPreferences.FilterConfigPreferences.setFilterConfig(this, "drag_home_pic_path",
                        fullPath + File.separator + filterConfig.getWall_drag_pic());

                WallPreferences.FilterConfigPreferences.setFilterConfigPath(this, fullPath + File.separator + filterConfig.getParticle() + File.separator);
                WallPreferences.FilterConfigPreferences.setClickFilterConfigPath(this, fullPath + File.separator + filterConfig.getClick_effect() + File.separator);
            }

            // Returns true only when our live wallpaper was already running and had a desk
            // listener. Otherwise the picker was opened, or nothing happened.
            startPage = applyLiveWallpaperDesk();


        } else if (index == 1) {
            result = 2;//设置锁屏
            // If lock-screen setup has not been started and ensurePermissions(276) returns false,
            // nothing is applied now. onPopupGoFailed later replays this branch based on result.
            if (!permissionRequestStarted && !ensurePermissions(276)) {
                // Nothing is applied yet; the branch is resumed from onPopupGoFailed using the
                // stored result.
                startPage = false;
            } else {
                startPage = applyLockWallpaper();
            }
        } else if (index == 2) {
            result = 3;//设置桌面和锁屏
            // Same permission gate as the lock-only branch.
            if (!permissionRequestStarted && !ensurePermissions(276)) {
                startPage = false;
            } else {
                startPage = applyDeskAndLock();
            }
        }

        if (startPage) {
            finishSetting();
        }
    }

    /**
     * Applies the lock choice entirely through preferences and returns true in every case, so
     * callers go straight to finishSetting.
     */
    private boolean applyLockWallpaper() {

        if (StatsHelper.isNewUserToday(DragWallPreviewActivity.this)) {
            EventLogger.logEvent(this, "DragApplyLock_NewUser");
        } else {
            EventLogger.logEvent(this, "DragApplyLock_OldUser");
        }

        Map<String, String> map = new HashMap<>();
        map.put("ResName", wallPaperResource.getContent_name_en());
        map.put("Type", "Lock");
        StatsHelper.onEventWithParams(this, "DragPreviewPageSetRes", map);
        StatsHelper.onEvent(DragWallPreviewActivity.this, "DragPreviewPageSetLockRes", wallPaperResource.getContent_name_en());
        StatsHelper.onEvent(DragWallPreviewActivity.this, "DragPreviewPageClick", "Lock");

        // Makes a later applyCurrentWallpaper write the lock preferences again after the picker
        // completes.
        lockPending = true;

        /**保存锁屏壁纸路径，并把锁屏类型设为拖拽壁纸*/
        WallPreferences.FilterConfigPreferences.setFilterConfig(this, "drag_lock_pic_path", wallPaperResource.getContent_zip());
        // Switches the lock screen to the drag type; drag_lock_pic_path set just above supplies
        // its picture.
        WallPreferences.setLockWallType(this, "lock_wall_type_drag");
        return true;
    }

    /**
     * Writes the same desk preferences as the desk branch plus the lock preferences, then applies
     * the live desk wallpaper. The return value depends solely on that last step.
     */
    private boolean applyDeskAndLock() {

        if (StatsHelper.isNewUserToday(DragWallPreviewActivity.this)) {
            EventLogger.logEvent(this, "DragApplyDeskAndLock_NewUser");
        } else {
            EventLogger.logEvent(this, "DragApplyDeskAndLock_OldUser");
        }

        Map<String, String> map = new HashMap<>();
        map.put("ResName", wallPaperResource.getContent_name_en());
        map.put("Type", "Desk & Lock");
        StatsHelper.onEventWithParams(this, "DragPreviewPageSetRes", map);
        StatsHelper.onEvent(DragWallPreviewActivity.this, "DragPreviewPageSetDeskAndLockRes", wallPaperResource.getContent_name_en());
        StatsHelper.onEvent(DragWallPreviewActivity.this, "DragPreviewPageClick", "Desk & Lock");

        lockPending = true;

        String fullPath = new WallPaperFileCache(this).getLocalPath(wallPaperResource);
        FilterConfig filterConfig = FilterConfig.getFilterConfig(this, fullPath + "/config.json");
        if (filterConfig != null) {
            /*设置桌面静态壁纸路径*/
            WallPreferences.FilterConfigPreferences.setFilterConfig(this, "drag_home_pic_path",
                    fullPath + File.separator + filterConfig.getWall_drag_pic());
            /*设置粒子的路径*/
            WallPreferences.FilterConfigPreferences.setFilterConfigPath(this,
                    fullPath + File.separator + filterConfig.getParticle() + File.separator);
            /*设置点击效果的路径*/
            WallPreferences.FilterConfigPreferences.setClickFilterConfigPath(this,
                    fullPath + File.separator + filterConfig.getClick_effect() + File.separator);
        }
        /*设置lock的静态锁屏壁纸*/
        WallPreferences.FilterConfigPreferences.setFilterConfig(this, "drag_lock_pic_path",
                wallPaperResource.getContent_zip());
        WallPreferences.setLockWallType(this, "lock_wall_type_drag");
        // Usually false, because the picker is opened. In that case the result is completed in
        // onActivityResult or onResume.
        return applyLiveWallpaperDesk();
    }


    /**
     * 设置成功,回调
     */
    private void finishSetting() {
        //设置为锁屏壁纸
        if (result == 2) {
            // result 2 stores only the locker picture, 1 stores the home type and picture, and 3
            // stores both. Each write is skipped if the resource is null, but the success event
            // and page still follow.
            if (wallPaperResource != null) {
                WallPreferences.setLockerWallPic(this, wallPaperResource.getContent_zip());
            }
            EventLogger.logEvent(this, "DragApplyLockSuccess");
        } else if (result == 1) {//设置为桌面壁纸
            if (wallPaperResource != null) {
                WallPreferences.setHomeWallType(this, "home_wall_type_drag");
                WallPreferences.setHomeWallPic(this, wallPaperResource.getContent_zip());
            }
            EventLogger.logEvent(this, "DragApplyDeskSuccess");
        } else if (result == 3) {//设置为桌面和锁屏壁纸
            if (wallPaperResource != null) {
                WallPreferences.setLockerWallPic(this, wallPaperResource.getContent_zip());
                WallPreferences.setHomeWallType(this, "home_wall_type_drag");
                WallPreferences.setHomeWallPic(this, wallPaperResource.getContent_zip());
            }
            EventLogger.logEvent(this, "DragApplyDeskAndLockSuccess");
        }

        Intent intent = new Intent(this, SuccessActivity.class);
        intent.putExtra("wall_live", false);
        startActivity(intent);
        // Closing the preview means going back from SuccessActivity does not return to this page.
        finish();
    }


    /**
     * 设置动态壁纸
     */
    private boolean applyLiveWallpaperDesk() {
        LockerScreenReceiver.WallRenderListener previewListener;
        // When our service is already the active wallpaper, its registered desk listener is told
        // directly and no picker is needed.
        if (isLiveWallpaperActive(getApplicationContext())) {
            previewListener = LockerScreenReceiver.currentDeskListener();
            if (previewListener != null) {
                previewListener.onDeskReady();
                return true;
            }
            // With no listener registered, the wallpaper is cleared and the picker reopened. If
            // clear() throws, the exception is swallowed and the picker is not opened.
            try {
                WallpaperManager manager = WallpaperManager.getInstance(DragWallPreviewActivity.this);
                manager.clear();
                startLiveWallpaperPicker();
            } catch (Exception e) {
            }
        } else {
            startLiveWallpaperPicker();
        }
        return false;
    }

    /**
     * pickerPending marks a picker launch still waiting for an outcome. lockPending marks a lock
     * choice whose preferences applyCurrentWallpaper should rewrite.
     */
    private boolean pickerPending = false;
    private boolean lockPending = false;

    /**
     * Opens the system live-wallpaper picker with our service preselected. If the picker cannot be
     * started, it falls back to setting the preview bitmap as a static wallpaper.
     */
    private void startLiveWallpaperPicker() {
        boolean toast = false;
        boolean started = false;

        try {
            Intent intent = new Intent();
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(getApplicationContext().getPackageName(),
                            ScreenDragPicWallService.class.getCanonicalName()));
            startActivityForResult(intent, REQ_PICK_LIVE_WALLPAPER);
            // Set only after startActivityForResult returns without throwing, so a failed launch
            // never leaves the flag set.
            pickerPending = true;
            started = true;
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            toast = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The application context lets the delayed toast still show after finishSetting below has
        // finished this activity.
        final Context ctx = getApplicationContext();
        if (toast) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx,
                            "Sorry! your system not support live wallpaper! We use static wallpaper replaced!",
                            Toast.LENGTH_LONG).show();
                }
            }, 1500);
        }
        // 无法打开动态壁纸选择页时，改用静态壁纸
        if (!started && drag_wall_icon != null) {
            // The fallback only proceeds when the icon shows a BitmapDrawable with a bitmap that
            // is not recycled. Otherwise nothing is set and the page stays open.
            Drawable drawableObj = drag_wall_icon.getDrawable();
            if (drawableObj instanceof BitmapDrawable) {
                BitmapDrawable drawable = (BitmapDrawable) drawableObj;
                Bitmap bitmap = drawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    boolean done = setStaticWallpaper(bitmap);
                    if (done) {
                        finishSetting();
                    }
                }
            }
        }
    }

    private boolean setStaticWallpaper(Bitmap bitmap) {
        // Returns false for a null or recycled bitmap, and for an IOException from the manager.
        // Other exceptions pass to the caller.
        if (bitmap == null || bitmap.isRecycled()) return false;

        try {
            WallpaperManager wallManager = WallpaperManager.getInstance(this);
            wallManager.setBitmap(bitmap);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Clearing the lock wallpaper makes the lock screen show the new system wallpaper
                // as well. The lock flag needs API 24, hence the version check.
                wallManager.clear(WallpaperManager.FLAG_LOCK);//清除锁屏
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 判断当前动态壁纸是否是自己
     */
    public static boolean isLiveWallpaperActive(Context context) {
        // getWallpaperInfo returns null when a static wallpaper is set, which counts as not
        // active.
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        if (info != null) {
            String packageName = info.getPackageName();
            String serviceName = info.getServiceName();
            // Both the package and the service class must match, so another app's live wallpaper
            // or another service in this package returns false.
            return TextUtils.equals(packageName, context.getPackageName())
                    && TextUtils.equals(serviceName, ScreenDragPicWallService.class.getCanonicalName());
        } else return false;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled here. Other codes leave pickerPending set for onResume to
        // check whether our service became active anyway.
        if (requestCode == REQ_PICK_LIVE_WALLPAPER && resultCode == RESULT_OK) {
            pickerPending = false;
            applyCurrentWallpaper();
        }
    }

    /**
     * 动态壁纸设置成功后，把当前壁纸同步到锁屏
     */
    private void applyCurrentWallpaper() {
        // Below API 24, or if anything in this block throws, it goes straight to finishSetting.
        // The lock-screen copy only happens when a live wallpaper is set and the lock id is not
        // negative.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                if (wallpaperManager != null) {
                    WallpaperInfo info = wallpaperManager.getWallpaperInfo();
                    if (info != null) {
                        // A negative lock id skips both the lock preference rewrite and the lock
                        // bitmap copy.
                        int lockId = wallpaperManager.getWallpaperId(WallpaperManager.FLAG_LOCK);
                        if (lockId >= 0) {
                            int homeId = wallpaperManager.getWallpaperId(WallpaperManager.FLAG_SYSTEM);
                            Log.e("tag", "sdsdxx:" + homeId);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                if (lockPending) {
                                    lockPending = false;
                                    WallPreferences.FilterConfigPreferences.setFilterConfig(this, "drag_lock_pic_path",
                                            wallPaperResource.getContent_zip());
                                    WallPreferences.setLockWallType(this, "lock_wall_type_drag");
                                }
                                // The drawable is rendered and set on a shared background
                                // executor. finishSetting runs right after scheduling, without
                                // waiting for this task.
                                TaskExecutors.getExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Without READ_EXTERNAL_STORAGE the task ends here and the
                                        // lock screen keeps its current wallpaper.
                                        if (ActivityCompat.checkSelfPermission(DragWallPreviewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            return;
                                        }
                                        Drawable dispDrawable = wallpaperManager.getFastDrawable();
                                        if (dispDrawable != null) {
                                            // The bitmap takes the drawable's intrinsic size, and
                                            // the current wallpaper is drawn into it through the
                                            // canvas.
                                            Bitmap bitmap = Bitmap.createBitmap(dispDrawable.getIntrinsicWidth(),
                                                    dispDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                                            Canvas canvas = new Canvas(bitmap);
                                            dispDrawable.draw(canvas);
                                            try {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                    // A null crop hint uses the whole bitmap, true
                                                    // allows backup, and FLAG_LOCK limits the change to
                                                    // the lock screen.
                                                    wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            } catch (Exception ignore) {
            }
        }
        finishSetting();
    }

    @Override
    public String getPageKey() {
        return "_DragPreview";
    }

    @Override
    public void onPopupGoFailed() {
        // Resumes the choice recorded in result. 2 always reaches finishSetting, because
        // applyLockWallpaper returns true; 3 reaches it only if the live desk wallpaper applied at
        // once; 0 and 1 do nothing.
        boolean donext = false;
        if (result == 2) {
            donext = applyLockWallpaper();
        } else if (result == 3) {
            donext = applyDeskAndLock();
        }
        if (donext) {
            finishSetting();
        }
    }

    @Override
    public void onClick(View v) {
        // The local ShareAppDialog shadows the chooser field, so sharing leaves the field
        // untouched.
        switch (v.getId()) {
            case R.id.share:
                StatsHelper.onEvent(this, "DragWallPerviewAcitvityClicked", "Share");
                ShareAppDialog dialog = new ShareAppDialog(this);
                dialog.show();
                break;
            case R.id.drag_apply:
                StatsHelper.onEvent(this, "DragWallPerviewAcitvityClicked", "Apply");
                applyWallpaper();
                break;
            case R.id.back:
                StatsHelper.onEvent(this, "DragWallPerviewAcitvityClicked", "Back");
                finish();
                break;
        }
    }

    private boolean popupShown = false;
    /**
     * Nothing in this class resets it, so once set it holds for the rest of the activity's life.
     */
    private boolean permissionRequestStarted = false;

    @Override
    public void onPopupShown() {
        popupShown = true;
    }

    @Override
    public void onPermissionRequestStart() {
        // Once the permission request has started, later lock choices in applyToTarget skip
        // ensurePermissions and apply directly.
        permissionRequestStarted = true;
    }

    @Override
    public void onFrameReady() {
        // The fifth drawn frame hides the static preview picture so the surface view behind it
        // shows. onDestroy makes it visible again.
        if (drag_wall_icon != null && drag_wall_icon.getVisibility() == View.VISIBLE) {
            // GONE also removes the icon from layout. Later calls find it already GONE and change
            // nothing.
            drag_wall_icon.setVisibility(View.GONE);
        }
    }
}
