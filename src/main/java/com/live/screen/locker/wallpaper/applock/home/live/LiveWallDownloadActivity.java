/*
 * Shows a wallpaper's icon, lets the user play a live preview on a LiveSurfaceView, and downloads
 * the wallpaper video through the shared DownloadManager before opening LiveWallPreviewActivity.
 * Real progress fills the bar to 70 %, then progressTicker walks it to 100 % and
 * finishDownloadWithAd may show an ad before goToPreview saves the resource and finishes. The
 * downloadable flag and DownloadManager.isRunning keep a second tap from starting another download
 * of the same URL. The preview surface is created on the play tap, torn down in onPause, and
 * rebuilt in onWindowFocusChanged while previewRequested is true.
 */
package com.live.screen.locker.wallpaper.applock.home.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.danikula.videocache.HttpProxyCacheServer;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.config.ConfigManager;
import com.live.screen.locker.wallpaper.applock.config.AdConfig;
import com.live.screen.locker.wallpaper.applock.ads.AdCallback;
import com.live.screen.locker.wallpaper.applock.application.LockerApplication;
import com.live.screen.locker.wallpaper.applock.application.LockerScreenReceiver;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.tasks.DownloadAdLoadTask;
import com.live.screen.locker.wallpaper.applock.tasks.DownloadAdShowTask;
import com.live.screen.locker.wallpaper.applock.util.download.DownloadManager;
import com.live.screen.locker.wallpaper.applock.util.download.DownloadCallback;
import com.live.screen.locker.wallpaper.applock.util.StatsHelper;
import com.live.screen.locker.wallpaper.applock.stats.EventLogger;
import com.live.screen.locker.wallpaper.applock.home.WallPaperFileCache;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.home.network.RetrofitClient;
import com.live.screen.locker.wallpaper.applock.permission.PermissionActivity;
import com.live.screen.locker.wallpaper.applock.widget.ShareAppDialog;
import com.umeng.analytics.MobclickAgent;

public class LiveWallDownloadActivity extends PermissionActivity implements View.OnClickListener, LiveSurfaceView.FrameListener {

    /**
     * Set false when the download succeeds and back to true when the ticker reaches 100 %, so
     * checkAndDownload ignores taps during the ticker phase.
     */
    private boolean downloadable = true;

    private WallPaperResource tabWallPaper;
    private boolean startupFlag = false;
    private boolean readyFlag = true;

    private WallPaperFileCache resourceHelper;
    private FrameLayout rootLayout;
    private LiveSurfaceView liveSurfaceView;
    private ImageView liveWallIcon;
    private View loadHint ;
    private TextView downloadText;
    private ProgressBar downloadProgress;
    private ImageView voiceOpen;
    private String groupName = null;
    /**
     * Posted on downloadText's handler, it adds 1 % every 100 ms; starting from 70 % that is 30
     * increments plus one final tick, about 3.1 s, before finishDownloadWithAd runs and the ticker
     * stops reposting itself.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            int progress = downloadProgress.getProgress();
            if (progress >= 100) {
                finishDownloadWithAd();
                downloadText.removeCallbacks(progressTicker);
                downloadable = true;
            } else {
                downloadProgress.setProgress(progress + 1);
                downloadText.setText((progress + 1) + " %");
                downloadText.postDelayed(progressTicker, 100);
            }
        }
    };
    /**
     * Set by the play tap and never cleared here, so every later focus gain without a surface
     * rebuilds the preview.
     */
    private boolean previewRequested = false;
    private LinearLayout recContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_wall_download);
        liveWallIcon = findViewById(R.id.live_wall_icon);
        rootLayout = findViewById(R.id.root);
        downloadText = findViewById(R.id.downloadButton);
        loadHint = findViewById(R.id.loadHint);
        recContainer = findViewById(R.id.rec_container);

        RequestOptions options = new RequestOptions().error(R.mipmap.icon_default).placeholder(R.mipmap.icon_default);
        // icon_default is shown while the image loads and when loading fails.
        Glide.with(this).load(getIntent().getStringExtra("wall_icon")).apply(options).into(liveWallIcon);
        resourceHelper = new WallPaperFileCache(this);
        tabWallPaper = (WallPaperResource) getIntent().getSerializableExtra("extra_wall");
        groupName = getIntent().getStringExtra("GroupName");
        // Spaces become underscores because groupName is appended to event names such as
        // Gp_Download_ and Gp_Download_Fail_; a missing or empty extra becomes NoGroupName.
        if(TextUtils.isEmpty(groupName)){
            groupName = "NoGroupName";
        }else {
            groupName = groupName.replace(" " , "_");
        }
        findViewById(R.id.back).setOnClickListener(this);
        downloadProgress = findViewById(R.id.download_progress);
        downloadProgress.setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        voiceOpen = findViewById(R.id.voice_open);
        if(WallPreferences.isDeskWallVoiceOn(this)){
            voiceOpen.setSelected(true);
        }else {
           voiceOpen.setSelected(false);
        }
        voiceOpen.setOnClickListener(this);
        findViewById(R.id.play_icon).setOnClickListener(this);
        StatsHelper.onEvent(this, "Page", "LiveWallDownloadActivity");

        loadMaterialAds();
        startDownload();
    }

    /**
     * Starts nothing itself: it only re-attaches downloadListener when a download for this
     * wallpaper's URL is already running, so a reopened page keeps receiving progress. New
     * downloads start from the download bar tap.
     */
    private void startDownload() {
        String url = getVideoPath();
        if (tabWallPaper != null && DownloadManager.getInstance().isRunning(url)) {
            DownloadManager.getInstance().attachCallback(downloadListener, url);
        }
    }

    private void loadMaterialAds() {
        ConfigManager.getInstance().runTask(new DownloadAdLoadTask(this));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // True only after the play tap, when the window regains focus with no surface, which is
        // the state onPause leaves behind.
        if(previewRequested && hasFocus && liveSurfaceView == null){
            liveSurfaceView = new LiveSurfaceView(this);
            liveSurfaceView.setListener(this);
            // The view is added after 1 s at index 0, so it sits under the other children. The
            // null check covers onPause releasing it during the delay, and the parent check an
            // earlier post that already added the view.
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    if(liveSurfaceView != null && liveSurfaceView.getParent() == null && rootLayout != null) {
                        rootLayout.addView(liveSurfaceView, 0, lp);
                    }
                }
            }, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(liveSurfaceView != null) {
            // removeView detaches the view, and with the default auto-release its
            // onDetachedFromWindow already destroys the renderer; release() then matters for a
            // view still waiting in the 1 s post and never added.
            rootLayout.removeView(liveSurfaceView);
            liveSurfaceView.release();
            liveSurfaceView = null;
            // The icon comes back so it covers the area until a rebuilt surface reports frames
            // again through onFrameReady.
            if(liveWallIcon != null && liveWallIcon.getVisibility() == View.GONE){
                liveWallIcon.setVisibility(View.VISIBLE);
            }
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Leaving the page cancels the download under the same URL key used to start and attach
        // it.
        if (tabWallPaper != null) {
            String mUrl = getVideoPath();
            DownloadManager.getInstance().cancel(mUrl);
            downloadListener = null;
        }
        // Stops a ticker still queued on downloadText so it cannot run finishDownloadWithAd after
        // destruction.
        if (downloadText != null && progressTicker != null) {
            downloadText.removeCallbacks(progressTicker);
        }
        super.onDestroy();
    }

    private DownloadCallback downloadListener = new DownloadCallback() {
        @Override
        public void onProgress(int current, int total) {
            // the download itself fills 70 %, the ticker fills the rest
            int progress = (int) (((float) current / (float) total) * 70f);
            // For example, current 512 of total 1024 gives (int)(0.5 × 70) = 35, shown as 35 %.
            downloadText.setText(progress + " %");
            downloadProgress.setProgress(progress);
        }

        @Override
        public void onSuccess() {
            // Blocks new downloads until the ticker ends; the ticker continues from whatever value
            // the bar last showed.
            downloadable = false;
            downloadText.post(progressTicker);
        }

        @Override
        public void onFailure(DownloadManager.TaskState taskState) {
            StatsHelper.onEvent(LiveWallDownloadActivity.this, "AllResDownloadFail");
            StatsHelper.onEvent(LiveWallDownloadActivity.this, "AllVideoDownloadFail");
            EventLogger.logEvent(LiveWallDownloadActivity.this, "VideoDownloadFailed");
            StatsHelper.onEvent(LiveWallDownloadActivity.this, "VideoDownload", "DownloadFailed");
            if (tabWallPaper != null) {
                // The event values carry the English content name, while the Gp_Download_Fail_
                // event name itself embeds groupName.
                StatsHelper.onEvent(LiveWallDownloadActivity.this, "VideoDownloadResult", "Failed:" + tabWallPaper.getContent_name_en());
                StatsHelper.onEvent(LiveWallDownloadActivity.this, "Gp_Download_Fail_" + groupName, tabWallPaper.getContent_name_en());

            }

            if (taskState != null && !TextUtils.isEmpty(taskState.getErrorMessage())) {
                String errorReason = taskState.getErrorMessage();
                // Long error messages are cut to their first 250 characters before being sent as
                // an event value.
                if (errorReason.length() > 250) {
                    errorReason = errorReason.substring(0, 250);
                }
                StatsHelper.onEvent(LiveWallDownloadActivity.this, "DownloadFailedReason", errorReason);
            }
            // downloadable is left true, so another tap can retry once the manager no longer
            // reports this URL as running.
            downloadText.setText("error");
            downloadProgress.setProgress(100);
        }

        @Override
        public void onStart() {
            downloadText.setText("start");
        }
    };

    @Override
    public void onFrameReady() {
        if(liveWallIcon != null && liveWallIcon.getVisibility() == View.VISIBLE){
            liveWallIcon.setVisibility(View.GONE);
        }
        loadHint.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_progress: {
                // Only online resources need the network check; local ones go straight to the
                // version check.
                if(tabWallPaper != null && tabWallPaper.isOnlineRes()){
                    if (!RetrofitClient.isNetworkAvailable(this)) {
                        Toast.makeText(this, "No Internet", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                if(WallPreferences.isVersionSupported(this, tabWallPaper)) {
                    // checkAndDownload runs only when ensurePermissions returns true for this
                    // request code; otherwise this tap starts nothing.
                    if (ensurePermissions(274)) {
                        checkAndDownload();
                    }
                }else {
                    Toast.makeText(this, "update app to use wallpaper", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.back:{
                StatsHelper.onEvent(this, "VideoDownloadPageClicked", "Back");
                finish();
                break;
            }
            case R.id.share:{
                StatsHelper.onEvent(this, "VideoDownloadPageClicked", "Share");
                new ShareAppDialog(this).show();
                break;
            }
            case R.id.voice_open:{
                StatsHelper.onEvent(this, "VideoDownloadPageClicked", "Voice Switch");
                toggleVoice();
                break;
            }
            case R.id.play_icon:{
                StatsHelper.onEvent(this, "VideoDownloadPageClicked", "PlayBtn");
                if(tabWallPaper != null && tabWallPaper.isOnlineRes()){
                    if (!RetrofitClient.isNetworkAvailable(this)) {
                        Toast.makeText(this, "No Internet", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The play button is hidden and the loading hint shown until onFrameReady hides
                // it.
                findViewById(R.id.play_icon).setVisibility(View.GONE);
                if(loadHint != null){
                    loadHint.setVisibility(View.VISIBLE);
                }
                previewRequested = true;
                // The null check stops repeated taps from creating a second surface; the view is
                // then added after 1 s at index 0, as in onWindowFocusChanged.
                if(liveSurfaceView == null && rootLayout != null) {
                    liveSurfaceView = new LiveSurfaceView(this);
                    liveSurfaceView.setListener(this);
                    rootLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            if(liveSurfaceView != null && liveSurfaceView.getParent() == null) {
                                rootLayout.addView(liveSurfaceView, 0, lp);
                            }
                        }
                    }, 1000);
                }
                break;
            }
        }
    }

    private void toggleVoice(){
        // isOn is the state before the tap; the new state !isOn is saved to preferences, passed to
        // the desktop wallpaper listener if one exists, and applied to the preview as volume 1 or
        // 0.
        boolean isOn = voiceOpen.isSelected();
        voiceOpen.setSelected(!isOn);
        WallPreferences.setDeskWallVoice(this, !isOn);
        LockerScreenReceiver.WallRenderListener deskListener = LockerScreenReceiver.currentDeskListener();
        if(deskListener != null){
            deskListener.setVoiceEnabled(!isOn);
        }
        if(isOn){
            if(liveSurfaceView != null){
                liveSurfaceView .setVolume(0);
            }
        }else {
            if(liveSurfaceView != null) {
                liveSurfaceView.setVolume(1);
            }
        }
    }

    private void checkAndDownload() {
        String url = getVideoPath();
        // Nothing happens while this URL is already downloading or while the ticker runs. With the
        // full_material_download flag an ad task is launched here as well, just before the
        // download starts, besides the one at the end.
        if (tabWallPaper != null && !DownloadManager.getInstance().isRunning(url) && downloadable) {
            AdConfig.getInstance().incrementDownloadTimes(this);
            if (ConfigManager.getInstance().hasFlag("full_material_download")) {
                ConfigManager.getInstance().runTask(new DownloadAdShowTask(this, new AdCallback()));
            }
            startDownloadTask();
        }
    }

    /**
     * The returned string is both the download source and the key for isRunning, attachCallback
     * and cancel, so every caller builds it here. Online videos use the HttpProxyCacheServer proxy
     * URL; local ones use content_video as is. Returns null without a wallpaper.
     */
    private String getVideoPath() {
        if (tabWallPaper == null) {
            return null;
        }
        HttpProxyCacheServer proxy = LockerApplication.getProxy(this);
        return tabWallPaper.isOnlineRes() ? proxy.getProxyUrl(tabWallPaper.getContent_video(), false) : tabWallPaper.getContent_video();
    }

    private void startDownloadTask() {
        StatsHelper.onEvent(this, "AllResDownloadCnt");
        StatsHelper.onEvent(this, "AllVideoDownloadCnt");
        EventLogger.logEvent(this, "VideoDownloadClicked");
        if(StatsHelper.isNewUserToday(this)) {
            EventLogger.logEvent(this, "VideoDownloadClicked_NewUser");
        }else {
            EventLogger.logEvent(this, "VideoDownloadClicked_OldUser");
        }
        StatsHelper.onEvent(this, "VideoDownloadPageClicked", "DownloadBtn");
        StatsHelper.onEventWithType(this, "VideoDownloadRes", tabWallPaper.getContent_name_en(), true);
        StatsHelper.onEvent(this,"Gp_Download_"+groupName, tabWallPaper.getContent_name_en());
        String localPath = resourceHelper.getLocalPath(tabWallPaper);
        String url = getVideoPath();
        // The manager is given localPath with a .tmb suffix as well as localPath itself;
        // goToPreview later stores this same localPath as the preview key.
        DownloadManager.getInstance().startDownload(tabWallPaper.isOnlineRes(), getApplicationContext(), url, localPath + ".tmb", localPath, downloadListener);
    }


    /**
     * With the full_material_download flag the preview opens only after the ad task reports
     * onClosed or onContinue; without the flag it opens at once.
     */
    private void finishDownloadWithAd() {
        if (ConfigManager.getInstance().hasFlag("full_material_download")) {
            ConfigManager.getInstance().runTask(new DownloadAdShowTask(this, new AdCallback() {
                @Override
                public void onClosed() {
                    super.onClosed();
                    goToPreview();
                }
                @Override
                public void onContinue() {
                    super.onContinue();
                    goToPreview();
                }
            }));
        } else {
            goToPreview();
        }
    }

    private void goToPreview() {
        StatsHelper.onEvent(this, "AllResDownloadSuccess");
        StatsHelper.onEvent(this, "AllVideoDownloadSuccess");
        EventLogger.logEvent(this, "VideoDownloadSuccess");
        StatsHelper.onEvent(this, "VideoDownload", "DownloadFinish");
        StatsHelper.onEvent(this, "VideoDownloadPageClicked", "DownloadFinishAutoGoPreview");
        downloadText.setText("Downloaded");
        downloadProgress.setProgress(100);

        Intent mPreview = new Intent(LiveWallDownloadActivity.this, LiveWallPreviewActivity.class);
        // The preview intent is started in a new task and this page finishes right after starting
        // it.
        mPreview.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (tabWallPaper != null) {
            // The resource is marked downloaded, typed wall_live and saved before it goes into the
            // intent. The wall_icon extra sent on is the content_zip value, not the wall_icon
            // extra this page received.
            tabWallPaper.setDownloaded(true);
            tabWallPaper.setWallType("wall_live");
            tabWallPaper.save();
            mPreview.putExtra("wall_icon", tabWallPaper.getContent_zip());
            mPreview.putExtra("extra_wall", tabWallPaper);
            mPreview.putExtra("GroupName", groupName);
            StatsHelper.onEvent(LiveWallDownloadActivity.this, "VideoDownloadResult", "Success:" + tabWallPaper.getContent_name_en());
            // Preview type 0 and the downloaded file's local path as preview key are stored
            // through LivePreviewConfig before the preview starts.
            LivePreviewConfig.setPreviewType(this, 0);
            LivePreviewConfig.setPreviewKey(this ,resourceHelper.getLocalPath(tabWallPaper));
        }
        startActivity(mPreview);
        finish();
    }

    @Override
    public String getPageKey() {
        return "_VideoDownload";
    }
}
