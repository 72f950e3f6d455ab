/*
 * Shows one drag wallpaper taken from the launching intent, downloads and unzips its resource
 * through the shared DownloadManager, and then either opens DragWallPreviewActivity or plays a
 * live preview on this page. Two entry points lead to the same download: the progress bar, through
 * startDownload, which may first show a full-screen ad, and the play icon, which starts the
 * download without showing progress on the bar. The boolean fields are shared by onClick,
 * downloadCallback and progressRunnable, and they decide how a finished download ends. A bar
 * download is animated from 70 to 100 by progressRunnable before showAdThenFinish runs, while a
 * play-icon download goes straight to onDownloadComplete. When the files are on disk, showPreview
 * adds a DragSurfaceView behind the other views, onFrameReady hides the blurred and static images,
 * and onPause removes the surface again.
 */
package com.live.screen.locker.wallpaper.applock.home.drag;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.config.AdConfig;
import com.live.screen.locker.wallpaper.applock.config.ConfigManager;
import com.live.screen.locker.wallpaper.applock.ads.AdCallback;
import com.live.screen.locker.wallpaper.applock.tasks.DownloadAdLoadTask;
import com.live.screen.locker.wallpaper.applock.tasks.DownloadAdShowTask;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.home.WallPaperFileCache;
import com.live.screen.locker.wallpaper.applock.home.data.FilterConfig;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.home.network.RetrofitClient;
import com.live.screen.locker.wallpaper.applock.permission.PermissionActivity;
import com.live.screen.locker.wallpaper.applock.stats.EventLogger;
import com.live.screen.locker.wallpaper.applock.util.StackBlur;
import com.live.screen.locker.wallpaper.applock.util.StatsHelper;
import com.live.screen.locker.wallpaper.applock.util.download.DownloadCallback;
import com.live.screen.locker.wallpaper.applock.util.download.DownloadManager;
import com.live.screen.locker.wallpaper.applock.widget.ShareAppDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Both download paths are gated by ensurePermissions from PermissionActivity with request code
 * 274, and the class listens to its own DragSurfaceView so it can swap the placeholder images out
 * when the surface reports a frame.
 */
public class DragWallDownloadActivity extends PermissionActivity implements View.OnClickListener, DragSurfaceView.FrameReadyListener {

    private ImageView blurView;
    private ImageView bigImageView;
    private DragSurfaceView surfaceView;
    private FrameLayout rootContainer;
    private TextView downloadButton;
    private View loadHint;

    /**
     * Gives the local base path for a wallpaper and tells whether its files are already on disk;
     * both the click paths and onWindowFocusChanged depend on it.
     */
    private WallPaperFileCache fileCache;
    /**
     * Read from the "extra_wall" intent extra and may be null, so most methods check it before
     * use.
     */
    private WallPaperResource wallPaper;
    private String groupName;

    //progressReady indicates the download animation is finished and not running
    private boolean progressReady = true;
    //set once the user tapped the play icon
    private boolean downloadRequested = false;
    //set once a download with progress display was started or attached
    private boolean downloadInProgress = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_drag_wall_download);

        blurView = findViewById(R.id.blur);
        rootContainer = findViewById(R.id.root);
        downloadButton = findViewById(R.id.downloadButton);
        loadHint = findViewById(R.id.loadHint);

        fileCache = new WallPaperFileCache(this);
        wallPaper = (WallPaperResource) getIntent().getSerializableExtra("extra_wall");
        // Used as a suffix of event names, so spaces become underscores: "Cute Cats" gives events
        // such as "Gp_Download_Cute_Cats", and a missing or empty extra gives "NoGroupName".
        groupName = getIntent().getStringExtra("GroupName");
        if (TextUtils.isEmpty(groupName)) {
            groupName = "NoGroupName";
        } else  {
            groupName = groupName.replace(" ", "_");
        }

        // The small icon is loaded at 100 by 100 and then blurred to fill the background while the
        // real preview is not ready.
        RequestOptions options = new RequestOptions()
                .override(100, 100)
                .error(R.mipmap.icon_default)
                .placeholder(R.mipmap.icon_default);
        Glide.with(this).asBitmap()
                .load(wallPaper != null ? wallPaper.getContent_icon() : null)
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                        if (resource != null) {
                            // StackBlur runs on a plain worker thread so the main thread is not
                            // blocked, and the result goes back through runOnUiThread because
                            // views may only be touched on the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final Bitmap bitmap = StackBlur.blur(resource, 10, true);
                                    if (bitmap != null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                blurView.setImageBitmap(bitmap);

                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        // A failed load falls back to the configured error drawable, which is
                        // shown as is, without blur.
                        super.onLoadFailed(drawable);
                        if (drawable != null) {
                            blurView.setImageDrawable(drawable);
                        }
                    }
                });

        bigImageView = findViewById(R.id.img_big);
        // The content_zip value is loaded as a still image and stays visible until onFrameReady
        // hides it.
        Glide.with(this)
                .load(wallPaper != null ? wallPaper.getContent_zip() : null)
                .into(bigImageView);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);

        downloadProgress = findViewById(R.id.download_progress);
        downloadProgress.setOnClickListener(this);

        playIcon = findViewById(R.id.play_icon);
        playIcon.setOnClickListener(this);
        StatsHelper.onEvent(this, "Page", "DragWallDownloadActivity");

        loadAd();
        // Runs after the views are bound because a reattached callback may update downloadButton
        // and downloadProgress at once.
        checkRunningDownload();

    }

    /**
     * If a download for this resource is still running, for example one started before the
     * activity was recreated, this reattaches the callback and marks it as a bar download so that
     * its progress appears on the bar.
     */
    private void checkRunningDownload() {
        if (wallPaper != null) {
            if (DownloadManager.getInstance().isRunning(wallPaper.getFilter_resource())) {
                downloadInProgress = true;
                DownloadManager.getInstance().attachCallback(downloadCallback, wallPaper.getFilter_resource());
            }
        }
    }

    /**
     * Only queues the ad load task with ConfigManager; the ad itself is shown later by
     * DownloadAdShowTask.
     */
    private void loadAd() {
        ConfigManager.getInstance().runTask(new DownloadAdLoadTask(this));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //show the preview once the resource is on disk
        if (hasFocus && fileCache != null && fileCache.isDownloaded(wallPaper)) {
            showPreview();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // The surface is both removed and released here, and surfaceView is set to null so a
        // delayed add in showPreview will not add it again.
        super.onPause();
        if (surfaceView != null) {
            rootContainer.removeView(surfaceView);
            surfaceView.release();
            surfaceView = null;
            //show the blur background again once the surface view is removed
            if (blurView != null && blurView.getVisibility() == View.GONE) {
                blurView.setVisibility(View.VISIBLE);
            }
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels any running download for this resource and drops the callback reference, so a
        // late result does not touch this finished page.
        if (wallPaper != null) {
            DownloadManager.getInstance().cancel(wallPaper.getFilter_resource());
            downloadCallback = null;
        }
        if (downloadButton != null && progressRunnable != null) {
            // progressRunnable reposts itself on downloadButton, so removing it from that same
            // view stops the animation loop.
            downloadButton.removeCallbacks(progressRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.download_progress:
                // Only online resources need the network; local ones skip this check.
                if (wallPaper != null && wallPaper.isOnlineRes() && !RetrofitClient.isNetworkAvailable(this)) {
                    Toast.makeText(this, "No Internet", Toast.LENGTH_SHORT).show();
                    break;
                }
                // An unsupported resource only shows a toast; when ensurePermissions returns
                // false, nothing starts here.
                if (WallPreferences.isVersionSupported(this, wallPaper)) {
                    if (ensurePermissions(274)) {
                        startDownload();
                    }
                } else {
                    Toast.makeText(this, "update app to use wallpaper", Toast.LENGTH_SHORT).show();
                    break;
                }
                break;

            case R.id.back:
                StatsHelper.onEvent(this, "DragDownloadPageClicked", "Back");
                finish();
                break;
            case R.id.share:
                StatsHelper.onEvent(this, "DragDownloadPageClicked", "Share");
                new ShareAppDialog(this).show();
                break;
            // This path shows the loading hint instead of bar progress and marks
            // downloadRequested, which later makes onDownloadComplete or startDownload act
            // differently.
            case R.id.play_icon:
                if (wallPaper != null && wallPaper.isOnlineRes() && !RetrofitClient.isNetworkAvailable(this)) {
                    Toast.makeText(this, "No Internet", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (WallPreferences.isVersionSupported(this, wallPaper)) {

                    if (ensurePermissions(274)) {
                        loadHint.setVisibility(View.VISIBLE);
                        playIcon.setVisibility(View.GONE);
                        downloadRequested = true;
                        // A bar download that is already active is not started twice; this tap
                        // then only changes the flags and the views.
                        if (!downloadInProgress) {
                            // The three paths share one base, so a base of "/x/abc" gives
                            // "/x/abc.tmb", "/x/abc.zip" and "/x/abc".
                            String localPath = fileCache.getLocalPath(wallPaper);
                            DownloadManager.getInstance().startDownloadAndUnzip(wallPaper.isOnlineRes(),
                                    getApplicationContext(),
                                    wallPaper.getFilter_resource(),
                                    localPath + ".tmb",
                                    localPath + ".zip",
                                    localPath,
                                    downloadCallback);
                        }
                    }
                } else {
                    Toast.makeText(this, "update app to use wallpaper", Toast.LENGTH_SHORT).show();
                    break;
                }

        }
    }

    //we have the permission we need to download the resource.
    private void startDownload() {
        // Set before the checks so that onProgress, onStart and onSuccess treat this download as
        // shown on the bar, and onSuccess animates instead of completing at once.
        downloadInProgress = true;
        //resource already downloaded through the play icon and no animation running:
        //run the remaining progress animation
        if (downloadRequested && fileCache.isDownloaded(wallPaper) && progressReady) {

            // The bar jumps to 70, which is where real download progress stops, so
            // progressRunnable adds the remaining 30 steps at 100 ms each, taking about three
            // seconds.
            downloadProgress.setProgress(70);
            // Clearing progressReady here also stops the next block from starting another download
            // within this same call.
            progressReady = false;
            downloadButton.post(progressRunnable);
        }

        // A new download starts only when none is running for this resource and no bar animation
        // is in progress; the download counter goes up and an ad may be shown first.
        if (wallPaper != null && !DownloadManager.getInstance().isRunning(wallPaper.getFilter_resource()) && progressReady) {
            //增加download次数
            AdConfig.getInstance().incrementDownloadTimes(this);
            //显示广告
            if (ConfigManager.getInstance().hasFlag("full_material_download")) {
                ConfigManager.getInstance().runTask(new DownloadAdShowTask(this, new AdCallback()));
            }
            startNewDownload();
        }
    }

    /**
     * Callers check that wallPaper is not null before calling this. It logs the click with a split
     * between users new today and older users, then starts the download with the shared callback.
     */
    private void startNewDownload() {
        boolean newUser = StatsHelper.isNewUserToday(this);
        StatsHelper.onEvent(this, "AllResDownloadCnt");
        StatsHelper.onEvent(this, "AllVideoDownloadCnt");
        EventLogger.logEvent(this, "DragDownloadClicked");
        if (newUser) {
            EventLogger.logEvent(this, "DragDownloadClicked_NewUser");
        } else {
            EventLogger.logEvent(this, "DragDownloadClicked_OldUser");
        }
        StatsHelper.onEventWithType(this, "DragDownloadRes", wallPaper.getContent_name_en(), true);
        StatsHelper.onEvent(this, "Gp_Download_" + groupName, wallPaper.getContent_name_en());
        String localPath = fileCache.getLocalPath(wallPaper);
        DownloadManager.getInstance().startDownloadAndUnzip(wallPaper.isOnlineRes(),
                getApplicationContext(),
                wallPaper.getFilter_resource(),
                localPath + ".tmb",
                localPath + ".zip",
                localPath,
                downloadCallback);

    }

    /**
     * With the "full_material_download" flag set, onDownloadComplete waits until the ad is closed
     * or skipped; otherwise it runs at once.
     */
    private void showAdThenFinish() {
        if (ConfigManager.getInstance().hasFlag("full_material_download")) {
            ConfigManager.getInstance().runTask(new DownloadAdShowTask(this, new AdCallback() {
                @Override
                public void onClosed() {
                    super.onClosed();
                    onDownloadComplete();
                }

                @Override
                public void onContinue() {
                    super.onContinue();
                    onDownloadComplete();
                }
            }));
        } else {
            onDownloadComplete();
        }
    }

    //download finished: mark the resource downloaded and save it
    private void onDownloadComplete() {
        StatsHelper.onEvent(DragWallDownloadActivity.this, "AllResDownloadSuccess");
        StatsHelper.onEvent(DragWallDownloadActivity.this, "AllVideoDownloadSuccess");
        EventLogger.logEvent(this, "DragDownloadSuccess");

        StatsHelper.onEvent(DragWallDownloadActivity.this, "DragDownload", "DownloadFinish");
        StatsHelper.onEvent(DragWallDownloadActivity.this, "DragDownloadPageClicked", "DownloadFinishAutoGoPreview");

        Intent intent = new Intent(DragWallDownloadActivity.this, DragWallPreviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Stays false when wallPaper is null or config.json could not be read, and in that case
        // the page neither previews nor navigates.
        boolean ok = false;

        if (wallPaper != null) {
            wallPaper.setDownloaded(true);
            wallPaper.setWallType("wall_drag");
            wallPaper.save();
            ok = saveFilterPaths();
            intent.putExtra("extra_wall", wallPaper);
            intent.putExtra("GroupName", groupName);
            StatsHelper.onEvent(this, "DragDownloadResult", "Success:" + wallPaper.getContent_name_en());
        }

        if (ok) {
            // A play-icon download previews on this page; a bar download opens
            // DragWallPreviewActivity and closes this one.
            if (downloadRequested && !downloadInProgress) {
                showPreview();
            } else {
                startActivity(intent);
                finish();
            }
        }

    }

    /**
     * Any earlier surface is removed and released before a new one is built, so there is never
     * more than one DragSurfaceView in the root.
     */
    private void showPreview() {


        //remove the surfaceView first; release it too, as one not yet added is never detached
        if (surfaceView != null) {
            rootContainer.removeView(surfaceView);
            surfaceView.release();
            surfaceView = null;

        }
        surfaceView = new DragSurfaceView(this, true, true, false);
        surfaceView.setListener(this);
        // The surface view is added after 1000 ms at index 0, so it sits behind the other children
        // of the root. The null check covers onPause clearing surfaceView during the delay, and the
        // parent check an earlier post that already added the view.
        rootContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (surfaceView != null && surfaceView.getParent() == null)
                    rootContainer.addView(surfaceView, 0, params);
            }
        }, 1000);

    }

    /**
     * Stores the content_zip value under "drag_app_pic_path", then reads config.json from the
     * unzipped folder to store the particle and click-effect folders. For example, with a base of
     * "/x/abc" and a particle of "snow", the stored path is "/x/abc/snow/". It returns false when
     * getFilterConfig returns null.
     */
    private boolean saveFilterPaths() {
        String localPath = new WallPaperFileCache(this).getLocalPath(wallPaper);
        WallPreferences.FilterConfigPreferences.setFilterConfig(this, "drag_app_pic_path",
                wallPaper.getContent_zip());
        FilterConfig filterConfig = FilterConfig.getFilterConfig(this, localPath + "/config.json");
        if (filterConfig != null) {
            WallPreferences.FilterConfigPreferences.setFilterConfigPath(this, localPath + File.separator + filterConfig.getParticle() + File.separator);
            WallPreferences.FilterConfigPreferences.setClickFilterConfigPath(this, localPath + File.separator + filterConfig.getClick_effect() + File.separator);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Bound in onCreate after the listeners for back and share are set; startDownload,
     * downloadCallback and progressRunnable all drive it.
     */
    private ProgressBar downloadProgress;
    private View playIcon;

    /**
     * Advances the bar by one step every 100 ms, showing text such as "71 %". When the bar reaches
     * 100 it calls showAdThenFinish and sets progressReady back to true, which lets startDownload
     * begin a download again.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int progress = downloadProgress.getProgress();
            if (progress >= 100) {

                showAdThenFinish();

                // Clears any pending copy of this runnable so the completion step cannot run a
                // second time.
                downloadButton.removeCallbacks(progressRunnable);
                progressReady = true;
            } else {
                downloadProgress.setProgress(progress + 1);
                downloadButton.setText(progress + 1 + " %");
                downloadButton.postDelayed(progressRunnable, 100);
            }
        }
    };


    /**
     * The same instance is passed to every startDownloadAndUnzip and attachCallback call, so it
     * reads the current flags when each event arrives and not when the download was started.
     */
    private DownloadCallback downloadCallback = new DownloadCallback() {
        @Override
        public void onProgress(int current, int total) {
            if (downloadInProgress) {
                // The download fills only 0–70 of the bar and progressRunnable animates the rest.
                // For example, current = 512 and total = 1024 give 35. A total of 0 makes the
                // float quotient NaN or infinite, which casts to 0 or Integer.MAX_VALUE.
                int percent = (int) (((float) current / total) * 70);
                downloadButton.setText(percent + " %");
                downloadProgress.setProgress(percent);
            }
        }

        @Override
        public void onSuccess() {
            if (downloadInProgress) {
                // Clearing progressReady while the bar finishes stops startDownload from starting
                // another download until the animation ends.
                progressReady = false;
                downloadButton.post(progressRunnable);
            } else {
                //started from the play icon
                if (downloadRequested) {
                    onDownloadComplete();
                }
            }

        }

        // Every failure is logged under the shared and page-specific event names, and the
        // per-resource events are logged only when a wallpaper is present.
        @Override
        public void onFailure(DownloadManager.TaskState taskState) {
            StatsHelper.onEvent(DragWallDownloadActivity.this, "AllResDownloadFail");
            StatsHelper.onEvent(DragWallDownloadActivity.this, "AllVideoDownloadFail");
            EventLogger.logEvent(DragWallDownloadActivity.this, "DragWallDownloadFailed");

            StatsHelper.onEvent(DragWallDownloadActivity.this, "DragDownload", "DownloadFailed");
            if (wallPaper != null) {
                StatsHelper.onEvent(DragWallDownloadActivity.this, "DragDownloadResult", "Failed:" + wallPaper.getContent_name_en());
                StatsHelper.onEvent(DragWallDownloadActivity.this, "Gp_Download_Fail_" + groupName, wallPaper.getContent_name_en());
            }
            if (taskState != null && !TextUtils.isEmpty(taskState.getErrorMessage())) {
                String msg = taskState.getErrorMessage();
                // Error messages are capped at 250 characters before logging, so a 300-character
                // message keeps only its first 250.
                if (msg.length() > 250) {
                    msg = msg.substring(0, 250);
                }
                StatsHelper.onEvent(DragWallDownloadActivity.this, "DownloadFailedReason", msg);
            }
            // A full bar with the text "error" marks the failure. The flags are left as they are,
            // so a new tap goes through the same checks as before.
            downloadButton.setText("error");
            downloadProgress.setProgress(100);

        }

        @Override
        public void onStart() {
            // Only a bar download shows the starting "0 %"; a play-icon download keeps the loading
            // hint.
            if (downloadInProgress)
                downloadButton.setText("0 %");
        }
    };


    @Override
    public void onFrameReady() {
        loadHint.setVisibility(View.GONE);
        if (blurView != null && blurView.getVisibility() == View.VISIBLE) {
            blurView.setVisibility(View.GONE);
        }
        if (bigImageView != null && bigImageView.getVisibility() == View.VISIBLE) {
            bigImageView.setVisibility(View.GONE);
        }

    }

    @Override
    public String getPageKey() {
        return "_DragDownload";
    }
}
