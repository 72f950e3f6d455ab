/*
 * Shows the wallpapers of one sub-group in a two-column grid and opens the chosen one in a
 * matching preview or download screen. The group id and optional name come from the launching
 * intent. While nothing has loaded, onResume starts a load through GroupPresenter, which calls
 * back showGroup or showError. The loaded flag is set only by a non-cached showGroup and is shared
 * with a three-second timer that hides the spinners and may show a no-network panel. Taps arrive
 * through the adapter's listener, log statistics, route by resource type and may run a click ad
 * task.
 */
package com.live.screen.locker.wallpaper.applock.home.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.config.AdConfig;
import com.live.screen.locker.wallpaper.applock.config.ConfigManager;
import com.live.screen.locker.wallpaper.applock.tasks.ClickAdTask;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences.FilterConfigPreferences;
import com.live.screen.locker.wallpaper.applock.home.SpacingItemDecoration;
import com.live.screen.locker.wallpaper.applock.home.WallPaperFileCache;
import com.live.screen.locker.wallpaper.applock.home.data.FilterConfig;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.home.data.WallResourceSubGroup;
import com.live.screen.locker.wallpaper.applock.home.drag.DragWallDownloadActivity;
import com.live.screen.locker.wallpaper.applock.home.drag.DragWallPreviewActivity;
import com.live.screen.locker.wallpaper.applock.home.live.LivePreviewConfig;
import com.live.screen.locker.wallpaper.applock.home.live.LiveWallDownloadActivity;
import com.live.screen.locker.wallpaper.applock.home.live.LiveWallPreviewActivity;
import com.live.screen.locker.wallpaper.applock.home.staticw.StaticDownloadActivity;
import com.live.screen.locker.wallpaper.applock.home.staticw.StaticPreviewActivity;
import com.live.screen.locker.wallpaper.applock.util.NetworkUtil;
import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;
import com.live.screen.locker.wallpaper.applock.util.StatsHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class WallPaperGroupActivity extends AppCompatActivity implements View.OnClickListener, GroupContract.GroupView, WallPaperGroupAdapter.OnItemClickListener {

    private GroupPresenter presenter;
    private RecyclerView recyclerView;
    private WallPaperGroupAdapter adapter;
    private View progressView;
    private View retryView;
    private int gridMargin;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Set only when showGroup receives a non-cached result and cleared by loadData; onResume and
     * the timeout read it to decide whether to load again or show the no-network panel.
     */
    private boolean loaded = false;
    private int pageIndex = 0;
    /**
     * Pixel width of one grid column, recomputed from the screen in onCreate and passed to the
     * adapter to size its cells.
     */
    int columnWidth = 480;

    /**
     * Read from the GroupId extra and -1 when absent, which makes the presenter report an error
     * without a request.
     */
    long groupId = -1;
    String groupName = null;
    TextView groupTitle;

    FrameLayout noInternetContainer;

    /**
     * Ensures Gp_load_group is logged once per activity, whether the name came from the intent or
     * from the first response.
     */
    boolean groupNameLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);

        noInternetContainer = findViewById(R.id.no_internet_container);
        noInternetContainer.setVisibility(View.GONE);

        StatsHelper.onEvent(this, "Page", "WallPaperGroupActivity");

        findViewById(R.id.back).setOnClickListener(this);
        groupTitle = findViewById(R.id.groupTextVeiew);

        Intent intent = getIntent();
        if (intent != null) {
            groupName = intent.getStringExtra("GroupName");
            groupId = intent.getLongExtra("GroupId", -1);
            if (TextUtils.isEmpty(groupName)) {
                groupTitle.setText("");
                groupNameLoaded = false;
            } else {
                groupNameLoaded = true;
                StatsHelper.onEvent(this, "Gp_load_group", groupName);
                groupTitle.setText(groupName);
            }
        }

        recyclerView = findViewById(R.id.recycleView);

        progressView = findViewById(R.id.progress);
        retryView = findViewById(R.id.view_retry);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        });

        gridMargin = (int) getResources().getDimension(R.dimen.home_grid_margin);
        // Two columns share the width left after three margins (both edges and the gap); e.g. a
        // 1080 px screen with a 24 px margin gives (1080 - 72) / 2 = 504 px.
        columnWidth = (ScreenUtils.getScreenWidth(this) - gridMargin * 3) / 2;
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new SpacingItemDecoration(gridMargin));
        recyclerView.setAdapter(null);

        loaded = false;

        swipeRefresh = findViewById(R.id.live_swipe);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // A pull reloads with firstLoad false, so the swipe spinner shows instead of the center
        // progress view.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(true);
                loadData(false);
            }
        });
    }

    /**
     * Starts one presenter request plus a three-second timeout. The presenter is created lazily
     * and re-attached on every call, since onDestroy detaches and drops it. loadGroup receives
     * !firstLoad: a first load (true) uses the no-cache call and a refresh uses the cached call.
     */
    private void loadData(boolean firstLoad) {
        if (retryView != null && retryView.getVisibility() == View.VISIBLE) {
            retryView.setVisibility(View.GONE);
        }
        if (null == presenter) {
            presenter = new GroupPresenter();
        }
        // Cleared before the request so the timeout can tell whether a result arrived after this
        // call.
        loaded = false;
        hideNoInternet();
        presenter.attachView(this, groupId);
        presenter.loadGroup(!firstLoad, groupId);
        if (firstLoad) progressView.setVisibility(View.VISIBLE);
        else if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }

        // If nothing has arrived after three seconds, stop the spinners and offer a retry
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timer is never cancelled; after a fast success it only hides the spinners,
                // because loaded is already true.
                if (progressView != null) progressView.setVisibility(View.GONE);
                if (!loaded) showNoInternet();
                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(false);
            }
        }, 3000);
    }

    /**
     * Shows the no-network panel only when the device reports no network; with a network it does
     * nothing, leaving showError to offer the retry view. The container is cleared and the panel
     * re-inflated on each call, so repeated calls never stack copies.
     */
    private void showNoInternet() {
        if (!NetworkUtil.isNetworkAvailable(this) && noInternetContainer != null) {
            noInternetContainer.removeAllViews();
            View view = LayoutInflater.from(this).inflate(R.layout.ly_no_internet, noInternetContainer, false);
            if (null != view) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                if (lp == null) {
                    lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                if (noInternetContainer.indexOfChild(view) < 0)
                    noInternetContainer.addView(view, lp);
                // Try again stops the swipe spinner and reloads as a first load, with the center
                // progress view.
                view.findViewById(R.id.try_again).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(false);
                        }
                        loadData(true);
                    }
                });
                noInternetContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideNoInternet() {
        if (noInternetContainer != null && noInternetContainer.getVisibility() == View.VISIBLE) {
            noInternetContainer.removeAllViews();
            noInternetContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the application context, so what the presenter passes to RetrofitClient is never
     * this activity.
     */
    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * Called by the presenter on a response. A null group still sets loaded and hides the spinners
     * but leaves the grid and title untouched. Each non-null group gets a new adapter, so a
     * refresh rebuilds the whole list.
     */
    @Override
    public void showGroup(WallResourceSubGroup group, boolean fromCache) {
        if (!fromCache) loaded = true;
        if (retryView != null && retryView.getVisibility() == View.VISIBLE) {
            retryView.setVisibility(View.GONE);
        }

        if (progressView != null) progressView.setVisibility(View.GONE);
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);

        if (recyclerView != null && group != null) {
            adapter = new WallPaperGroupAdapter(columnWidth, group.getData());
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);

            // The server's English name replaces any name from the intent and is what openResource
            // uses in event names; it is logged here only if the intent gave none.
            groupName = group.getSub_name_en();
            if (!TextUtils.isEmpty(groupName) && !groupNameLoaded) {
                groupNameLoaded = true;
                StatsHelper.onEvent(this, "Gp_load_group", groupName);
            }
            groupTitle.setText(group.getSub_name_en());
        }
    }

    /**
     * Hides the progress view. Without a network, the no-network panel appears. With a network,
     * the retry view appears only if no adapter was ever set, so a failed refresh leaves the
     * existing grid in place.
     */
    @Override
    public void showError() {
        if (progressView != null) progressView.setVisibility(View.GONE);
        showNoInternet();
        // With a network but nothing loaded, the retry view is the way to load again.
        if (retryView != null && adapter == null && NetworkUtil.isNetworkAvailable(this)) {
            retryView.setVisibility(View.VISIBLE);
        }
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
    }

    /**
     * Opens the resource first, then counts the click for the ad config; when the
     * full_material_click flag is set, the transition animation is turned off and a ClickAdTask
     * runs.
     */
    @Override
    public void onItemClick(WallPaperResource res) {
        openResource(res);
        AdConfig.getInstance().incrementClickTimes(this);

        ConfigManager manager = ConfigManager.getInstance();
        if (manager.hasFlag("full_material_click")) {
            overridePendingTransition(0, 0);
            manager.runTask(new ClickAdTask(this, null));
        }
    }

    /**
     * Routes by type: a non-empty content_video means a live wallpaper; otherwise a filter name
     * plus a filter resource means a drag wallpaper; anything else is a static image. Each kind
     * opens a preview screen if WallPaperFileCache already holds it, else a download screen. A
     * null resource does nothing and logs nothing.
     */
    private void openResource(WallPaperResource resource) {
        if (resource == null) return;
        boolean hasVideo = !TextUtils.isEmpty(resource.getContent_video());
        StatsHelper.onResourceClicked(this);
        boolean filterAvailable = !TextUtils.isEmpty(resource.getFilter_name()) && !TextUtils.isEmpty(resource.getFilter_resource());
        StatsHelper.onEvent(this, "AllResClickCnt");
        StatsHelper.onEventOncePerDay(this, "GroupActivityResClickedUserCnt");
        StatsHelper.onEventWithType(this, "GroupActivityResClicked", resource.getContent_name_en(), true);
        if (!TextUtils.isEmpty(groupName)) {
            // Spaces become underscores, e.g. the group name "Dark Night" gives the events
            // Gp_Dark_Night and Gp_Dark_Night_2.
            String str = "Gp_" + groupName.replace(" ", "_");
            StatsHelper.onEvent(this, str, resource.getContent_name_en());
            StatsHelper.onEvent(this, str + "_2", resource.getContent_name_en());
        } else {
            StatsHelper.onEvent(this, "Gp_" + "NoGroupName", resource.getContent_name_en());
            StatsHelper.onEvent(this, "Gp_" + "NoGroupName" + "_2", resource.getContent_name_en());
        }
        if (hasVideo) {
            StatsHelper.onEvent(this, "AllVideoResClickCnt");
            Intent intent = new Intent();
            WallPaperFileCache cache = new WallPaperFileCache(this);
            if (cache.isDownloaded(resource)) {
                // Preview type 0 is paired with the local file path, type 1 with the remote video
                // address.
                LivePreviewConfig.setPreviewType(this, 0);
                LivePreviewConfig.setPreviewKey(this, cache.getLocalPath(resource));
                intent.setClass(this, LiveWallPreviewActivity.class);
            } else {
                LivePreviewConfig.setPreviewType(this, 1);
                LivePreviewConfig.setPreviewKey(this, resource.getContent_video());
                intent.setClass(this, LiveWallDownloadActivity.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("wall_icon", resource.getContent_zip());
            intent.putExtra("extra_wall", resource);
            intent.putExtra("GroupName", groupName);
            // A failure to start the screen is only printed, so the tap shows nothing further.
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (filterAvailable) {
            // Drag wallpapers are counted under the video click event.
            StatsHelper.onEvent(this, "AllVideoResClickCnt");
            WallPaperFileCache cache = new WallPaperFileCache(getContext());
            openDragResource(resource, cache);
        } else {
            StatsHelper.onEvent(this, "AllImageResClickCnt");
            WallPaperFileCache cache = new WallPaperFileCache(this);
            Intent intent = new Intent();
            if (cache.isDownloaded(resource)) {
                intent.setClass(this, StaticPreviewActivity.class);
            } else {
                intent.setClass(this, StaticDownloadActivity.class);
            }

            intent.putExtra("extra", resource);
            intent.putExtra("GroupName", groupName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the thumbnail address in the filter preferences before choosing a screen; for an
     * already downloaded resource the filter paths are also written before the preview starts.
     */
    private void openDragResource(WallPaperResource resource, WallPaperFileCache cache) {
        Intent intent = new Intent();
        FilterConfigPreferences.setFilterConfig(getContext(), "drag_app_pic_path", resource.getContent_zip());
        intent.putExtra("extra_wall", resource);
        if (cache.isDownloaded(resource)) {
            intent.setClass(getContext(), DragWallPreviewActivity.class);
            setupFilterPaths(resource);
        } else {
            intent.setClass(getContext(), DragWallDownloadActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Reads config.json from the resource's local folder and stores the particle and click-effect
     * folder paths built from it; e.g. local path dir with particle "p" gives dir/p/. If no config
     * is parsed, nothing is stored and any earlier paths remain.
     */
    private void setupFilterPaths(WallPaperResource resource) {
        WallPaperFileCache cache = new WallPaperFileCache(getContext());
        String path = cache.getLocalPath(resource);

        String configFileName = path + "/config.json";
        FilterConfig config = FilterConfig.getFilterConfig(getContext(), configFileName);
        if (config != null) {
            String particlePath = path + File.separator + config.getParticle() + File.separator;
            String clickPath = path + File.separator + config.getClick_effect() + File.separator;
            FilterConfigPreferences.setFilterConfigPath(getContext(), particlePath);
            FilterConfigPreferences.setClickFilterConfigPath(getContext(), clickPath);
        }
    }

    /**
     * Detaches the view so a reply still in flight finds no view and does nothing, then releases
     * the adapter and the grid.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.attachView(null, -1);
        }
        presenter = null;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        recyclerView = null;
        adapter = null;
        super.onDestroy();
    }

    /**
     * Loads again on every resume until a non-cached result has arrived, so returning after a
     * failure retries automatically.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (!loaded) {
            loadData(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.back) {
                StatsHelper.onEvent(this, "GroupPageClicked", "Back");
                finish();
            }
        }
    }
}
