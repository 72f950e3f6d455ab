/*
 * Shows one static wallpaper passed in the intent, turns its icon into a blurred background, and
 * downloads the wallpaper when the progress bar is tapped. The download manager reports to
 * downloadListener, and the real transfer fills the bar to 70 percent. After success,
 * progressRunnable adds one percent every 100 ms up to 100, then calls onDownloadComplete. That
 * step may show an ad first, then openPreview marks the resource as downloaded, saves it, opens
 * StaticPreviewActivity and finishes this page. canDownload blocks a new start while the bar
 * finishes filling, and onDestroy cancels the download and drops any pending ticks.
 */
package com.live.screen.locker.wallpaper.applock.home.staticw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.live.screen.locker.wallpaper.applock.stats.EventLogger;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.home.WallPaperFileCache;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.home.network.RetrofitClient;
import com.live.screen.locker.wallpaper.applock.permission.PermissionActivity;
import com.live.screen.locker.wallpaper.applock.util.StackBlur;
import com.live.screen.locker.wallpaper.applock.util.StatsHelper;
import com.live.screen.locker.wallpaper.applock.util.download.DownloadCallback;
import com.live.screen.locker.wallpaper.applock.util.download.DownloadManager;
import com.live.screen.locker.wallpaper.applock.widget.ShareAppDialog;
import com.umeng.analytics.MobclickAgent;

public class StaticDownloadActivity extends PermissionActivity implements View.OnClickListener {

    /**
     * Read from the "extra" serializable intent extra. When it is null, onCreate returns before
     * any view is wired, so nothing can be tapped and downloadButton stays null.
     */
    private WallPaperResource wallPaperResource;
    private TextView downloadButton;
    private ProgressBar progressBar;
    /**
     * Cleared when the transfer succeeds and set again when the progress runnable reaches 100, so
     * a tap while the bar finishes filling does not start a second download.
     */
    private boolean canDownload = true;
    private boolean ready = true;
    /**
     * Used in the "Gp_Download_" event names and passed on to the preview page.
     */
    private String groupName = null;


    // Fills the remaining progress step by step once the file itself is downloaded
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the bar's current value, so filling continues from where onProgress left it,
            // for example from 70 after a full transfer.
            int progress = progressBar.getProgress();
            if (progress >= 100) {
                onDownloadComplete();
                // Removes any still-queued post of this runnable, so no tick fires after
                // completion has run.
                downloadButton.removeCallbacks(progressRunnable);
                canDownload = true;
            } else {
                progress++;
                progressBar.setProgress(progress);
                downloadButton.setText(progress + " %");
                // Each step waits 100 ms, so going from 70 to 100 takes about three seconds.
                downloadButton.postDelayed(progressRunnable, 100);
            }
        }
    };

    private DownloadCallback downloadListener = new DownloadCallback() {

        @Override
        public void onProgress(int count, int total) {
            // The download itself covers the first 70 percent of the bar
            int progress = (int) ((float) count / total * 70);
            downloadButton.setText(progress + " %");
            progressBar.setProgress(progress);
        }

        @Override
        public void onSuccess() {
            // Blocks new starts until the runnable reaches 100. Posting on the button puts the
            // filling on the view's message queue.
            canDownload = false;
            downloadButton.post(progressRunnable);
        }

        @Override
        public void onFailure(DownloadManager.TaskState state) {
            StatsHelper.onEvent(StaticDownloadActivity.this, "AllResDownloadFail");
            StatsHelper.onEvent(StaticDownloadActivity.this, "AllImageDownloadFail");
            EventLogger.logEvent(StaticDownloadActivity.this, "ImageDownloadFailed");
            StatsHelper.onEvent(StaticDownloadActivity.this, "ImageDownload", "Failed");
            // The per-resource failure events need the English content name, so they are sent only
            // when a resource exists.
            if (wallPaperResource != null) {
                StatsHelper.onEvent(StaticDownloadActivity.this, "ImageDownloadResult", "Failed" + ":"
                        + wallPaperResource.getContent_name_en());
                StatsHelper.onEvent(StaticDownloadActivity.this, "Gp_Download_Fail_" + groupName, wallPaperResource.getContent_name_en());
            }

            if (null != state && !TextUtils.isEmpty(state.getErrorMessage())) {
                String reason = state.getErrorMessage();
                // Caps the reported error text at its first 250 characters.
                if (reason.length() > 250)
                    reason = reason.substring(0, 250);
                StatsHelper.onEvent(StaticDownloadActivity.this, "DownloadFailedReason", reason);
            }

            // The bar shows full with "error". canDownload is not changed here, so a later tap can
            // go through startDownload again.
            progressBar.setProgress(100);
            downloadButton.setText("error");
        }

        @Override
        public void onStart() {
            downloadButton.setText("start");
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_download);
        wallPaperResource = (WallPaperResource) getIntent().getSerializableExtra("extra");
        groupName = getIntent().getStringExtra("GroupName");
        // An empty or missing group becomes "NoGroupName". Otherwise spaces become underscores, so
        // "Top Picks" yields "Top_Picks" in event names.
        if (TextUtils.isEmpty(groupName)) {
            groupName = "NoGroupName";
        } else {
            groupName = groupName.replace(" ", "_");
        }

        if (wallPaperResource == null) {
            return;
        }

        final ImageView blurBgView = findViewById(R.id.blur_bg_view);
        // A 100x100 decode is enough for a blurred background and keeps the blur cheap. The
        // default icon covers loading and errors.
        RequestOptions req = new RequestOptions().
                override(100, 100).
                error(R.mipmap.icon_default).
                placeholder(R.mipmap.icon_default);
        Glide.with(this).
                asBitmap().
                load(wallPaperResource.getContent_icon()).
                apply(req).
                into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {

                        if (bitmap != null) {
                            // The blur runs on a separate thread, and only setImageBitmap goes
                            // back to the UI thread, because views must be touched on the main
                            // thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final Bitmap blur = StackBlur.blur(bitmap, 10, true);
                                    if (blur != null) {
                                        StaticDownloadActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                blurBgView.setImageBitmap(blur);
                                            }
                                        });

                                    }

                                }
                            }).start();
                        }

                    }

                    @Override
                    public void onLoadFailed(Drawable placeholder) {
                        super.onLoadFailed(placeholder);
                        // Glide passes the error drawable from the request options here, which is
                        // the default icon set above.
                        if (placeholder != null) {
                            blurBgView.setImageDrawable(placeholder);
                        }

                    }
                });


        downloadButton = findViewById(R.id.download_button);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        progressBar = findViewById(R.id.download_progress);

        // Downloads are started by tapping the progress bar, not the download button.
        progressBar.setOnClickListener(this);

        ImageView imageView = findViewById(R.id.img_preview);
        // The preview loads the content_zip address directly as an image, the same address later
        // given to the download manager.
        Glide.with(this).
                load(wallPaperResource.getContent_zip()).
                into(imageView);

        // Asks for the download ad to load before any tap, so it may be ready when the download
        // completes.
        preloadDownloadAd();
        attachDownloadListener();
        StatsHelper.onEvent(this, "Page", "StaticDownloadActivity");
    }

    private void attachDownloadListener() {
        // Attaches downloadListener only when the manager already runs a download for this
        // address, so the bar follows a transfer that is already in progress.
        if (wallPaperResource != null) {
            if (DownloadManager.getInstance().isRunning(wallPaperResource.getContent_zip()))
                DownloadManager.getInstance().attachCallback(downloadListener, wallPaperResource.getContent_zip());
        }

    }

    private void preloadDownloadAd() {
        ConfigManager.getInstance().runTask(new DownloadAdLoadTask(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_progress:
                // Only online resources need the network check. Local ones skip straight to the
                // version check.
                if (wallPaperResource != null && wallPaperResource.isOnlineRes()) {
                    if (!RetrofitClient.isNetworkAvailable(this)) {
                        Toast.makeText(this, "No Internet", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (!WallPreferences.isVersionSupported(this, wallPaperResource)) {
                    Toast.makeText(this, "update app to use wallpaper", Toast.LENGTH_SHORT).show();
                    return;
                }
                // startDownload runs only when ensurePermissions returns true. Otherwise the
                // handler does nothing more.
                if (ensurePermissions(274)) {
                    startDownload();
                }


                break;
            case R.id.back:
                StatsHelper.onEvent(StaticDownloadActivity.this, "ImageDownloadPageClicked", "Back");
                finish();
                break;
            case R.id.share:
                StatsHelper.onEvent(StaticDownloadActivity.this, "ImageDownloadPageClicked", "Share");
                ShareAppDialog share = new ShareAppDialog(this);
                share.show();
                break;
            default:
                break;
        }


    }

    private void startDownload() {
        if (wallPaperResource != null) {
            // A download for the same address that is already running is never started twice.
            if (DownloadManager.getInstance().isRunning(wallPaperResource.getContent_zip())) {
                return;
            }
            if (canDownload) {
                // Counts the attempt, and under the "full_material_download" flag runs an ad task
                // with a plain AdCallback before the transfer begins.
                AdConfig.getInstance().incrementDownloadTimes(this);
                if (ConfigManager.getInstance().hasFlag("full_material_download")) {
                    ConfigManager.getInstance().runTask(new DownloadAdShowTask(this, new AdCallback()));
                }
                launchDownload();
            }
        }
    }

    private void launchDownload() {
        // The new-user check decides which ImageDownloadClicked variant gets logged.
        boolean isNew = StatsHelper.isNewUserToday(StaticDownloadActivity.this);
        StatsHelper.onEvent(StaticDownloadActivity.this, "AllResDownloadCnt");
        StatsHelper.onEvent(this, "AllImageDownloadCnt");
        EventLogger.logEvent(this, "ImageDownloadClicked");
        if (isNew)
            EventLogger.logEvent(this, "ImageDownloadClicked_NewUser");
        else
            EventLogger.logEvent(this, "ImageDownloadClicked_OldUser");
        StatsHelper.onEventWithType(StaticDownloadActivity.this, "ImageDownloadRes",
                wallPaperResource.getContent_name_en(), true);
        StatsHelper.onEvent(StaticDownloadActivity.this, "Gp_Download_" + groupName, wallPaperResource.getContent_name_en());
        StatsHelper.onEvent(StaticDownloadActivity.this, "ImageDownloadPageClicked", "Download");
        WallPaperFileCache fileCache = new WallPaperFileCache(StaticDownloadActivity.this);
        // The cache path comes from the resource. The manager gets that path with ".tmb" appended
        // and the path itself, plus the online flag and the listener.
        String localPath = fileCache.getLocalPath(wallPaperResource);
        DownloadManager.getInstance().startDownload(wallPaperResource.isOnlineRes(),
                getApplicationContext(),
                wallPaperResource.getContent_zip(),
                localPath + ".tmb",
                localPath,
                downloadListener);
    }


    private void onDownloadComplete() {

        // With the flag set, openPreview runs only from the ad callback's onClosed or onContinue.
        // Without it, openPreview runs right away.
        if (ConfigManager.getInstance().hasFlag("full_material_download")) {
            ConfigManager.getInstance().runTask(new DownloadAdShowTask(this,
                    new AdCallback() {

                        @Override
                        public void onClosed() {
                            super.onClosed();
                            openPreview();
                        }

                        @Override
                        public void onContinue() {
                            super.onContinue();
                            openPreview();
                        }
                    }));
        } else
            openPreview();
    }

    /**
     * Records success events, marks the resource as downloaded with wall type "wall_static" and
     * saves it. It then opens the preview with the same "extra" and "GroupName" extras and
     * finishes, so going back skips this page.
     */
    private void openPreview() {

        StatsHelper.onEvent(this, "AllResDownloadSuccess");
        StatsHelper.onEvent(this, "AllImageDownloadSuccess");
        EventLogger.logEvent(this, "ImageDownloadSuccess");
        StatsHelper.onEvent(this, "ImageDownload", "Success");
        downloadButton.setText("Downloaded");
        progressBar.setProgress(100);
        Intent intent = new Intent(StaticDownloadActivity.this, StaticPreviewActivity.class);
        intent.putExtra("extra", wallPaperResource);
        intent.putExtra("GroupName", groupName);
        if (wallPaperResource != null) {
            wallPaperResource.setDownloaded(true);
            wallPaperResource.setWallType("wall_static");
            wallPaperResource.save();
            StatsHelper.onEvent(this, "ImageDownloadResult", "Success" + ":"
                    + wallPaperResource.getContent_name_en());
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the transfer for this address and drops the listener, so no later progress or
        // result reaches this finished activity.
        if (wallPaperResource != null) {
            DownloadManager.getInstance().cancel(wallPaperResource.getContent_zip());
            downloadListener = null;
        }
        // Removes pending progress ticks, so the runnable does not touch views or open the preview
        // after the activity is destroyed.
        if (downloadButton != null && progressRunnable != null)
            downloadButton.removeCallbacks(progressRunnable);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics resume and pause calls are paired across onResume and onPause so page time
        // is measured.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public String getPageKey() {
        // Page key this activity gives to its PermissionActivity base.
        return "_ImageDownload";
    }
}
