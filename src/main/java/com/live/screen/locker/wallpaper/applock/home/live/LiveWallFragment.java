/*
 * Shows the online live-wallpaper catalogue in a two-column grid, fetched through
 * LiveWallPresenter, and opens a preview or download screen when a wallpaper is tapped. loadData
 * attaches this fragment to the presenter, starts a fetch and arms a three-second timer. The
 * presenter answers through showResources or showError, and the loaded flag, set only by a
 * non-cached result, decides whether the timer shows the no-internet panel. The first fetch runs
 * from onResume; later ones come from the retry view, the no-internet button or pull-to-refresh.
 * Tapping an item writes the preview source into LivePreviewConfig's preferences before the next
 * screen is launched.
 */
package com.live.screen.locker.wallpaper.applock.home.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.config.AdConfig;
import com.live.screen.locker.wallpaper.applock.config.ConfigManager;
import com.live.screen.locker.wallpaper.applock.tasks.ClickAdTask;
import com.live.screen.locker.wallpaper.applock.stats.EventLogger;
import com.live.screen.locker.wallpaper.applock.util.NetworkUtil;
import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;
import com.live.screen.locker.wallpaper.applock.util.StatsHelper;
import com.live.screen.locker.wallpaper.applock.home.SpacingItemDecoration;
import com.live.screen.locker.wallpaper.applock.home.WallPaperFileCache;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;

import java.io.Serializable;
import java.util.List;

public class LiveWallFragment extends Fragment implements LiveResourceContract.LiveResourceView, LiveWallAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private LiveWallPresenter loader;
    private LiveWallAdapter adapter;
    private int gridMargin;
    private View progressView;
    private View retryView;
    FrameLayout noInternetContainer;
    /**
     * True only after a non-cached result arrives; reset at the start of every loadData and read
     * by onResume and the timeout.
     */
    private boolean loaded = false;
    private int page = 0;
    Context appContext;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Default cell width, replaced in onCreateView by the computed column width before any adapter
     * is built.
     */
    int itemWidth = 480;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.fragment_live_wall, container, false);
        appContext = getContext().getApplicationContext();
        recyclerView = root.findViewById(R.id.live_wall_list);
        progressView = root.findViewById(R.id.progress);
        retryView = root.findViewById(R.id.view_retry);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        });
        noInternetContainer = root.findViewById(R.id.no_internet_container);
        noInternetContainer.setVisibility(View.GONE);
        gridMargin = (int) getContext().getResources().getDimension(R.dimen.home_grid_margin);
        // Two columns share the screen minus three gaps (left, middle, right): a 1080 px screen
        // with a 24 px margin gives (1080 - 72) / 2 = 504 px per cell.
        itemWidth = (ScreenUtils.getScreenWidth(getContext()) - 3 * gridMargin) / 2;
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new SpacingItemDecoration(gridMargin));
        loaded = false;
        swipeRefresh = root.findViewById(R.id.live_swipe);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // Pull-to-refresh keeps the grid visible and uses the swipe spinner instead of the centre
        // progress view.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(true);
                }
                loadData(false);
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume until a network result has arrived, so a cache-only load is
        // fetched again on return.
        if (!loaded) {
            loadData(true);
        }
    }

    private void loadData(boolean showProgressView) {
        if (retryView != null && retryView.getVisibility() == View.VISIBLE) {
            retryView.setVisibility(View.GONE);
        }
        loaded = false;
        if (loader == null) {
            loader = new LiveWallPresenter();
        }
        // Attached again on each call because onDestroyView detaches and drops the presenter.
        loader.attachView(this);
        // The flag passed is the inverse of showProgressView, so it is true only for
        // pull-to-refresh.
        loader.fetchOnline(!showProgressView);
        hideNoInternet();
        if (showProgressView) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(true);
            }
        }
        // A 3000 ms timeout clears both spinners whatever happened, and if no network result has
        // set loaded it may show the no-internet panel.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                if (!loaded) {
                    showNoInternet();
                }
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        }, 3000);
    }

    private void showNoInternet() {
        // The panel appears only when the device reports no network; with a connection but no
        // data, the timer just hides the spinners.
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            if (noInternetContainer != null) {
                // Cleared first so repeated timeouts or errors never stack panels.
                noInternetContainer.removeAllViews();
                View noInternetView = LayoutInflater.from(appContext).inflate(R.layout.ly_no_internet2, noInternetContainer, false);
                if (noInternetView != null) {
                    FrameLayout.LayoutParams lyp = (FrameLayout.LayoutParams) noInternetView.getLayoutParams();
                    if (lyp == null) {
                        lyp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    if (noInternetContainer.indexOfChild(noInternetView) < 0) {
                        noInternetContainer.addView(noInternetView, lyp);
                    }
                    // Try again drops any swipe spinner and reloads with the centre progress view.
                    noInternetView.findViewById(R.id.try_again).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
    }

    private void hideNoInternet() {
        if (noInternetContainer != null) {
            // Only a visible panel is cleared, which also drops the inflated view and its
            // listener.
            if (noInternetContainer.getVisibility() == View.VISIBLE) {
                noInternetContainer.removeAllViews();
                noInternetContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void showResources(List<WallPaperResource> resources, boolean fromCache) {
        // Cached results fill the list but leave loaded false, so the timer may still show the
        // no-internet panel and the next resume refetches.
        if (!fromCache) {
            loaded = true;
        }
        if (this.recyclerView != null) {
            if (retryView != null && retryView.getVisibility() == View.VISIBLE) {
                retryView.setVisibility(View.GONE);
            }
            progressView.setVisibility(View.GONE);
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            // A new adapter for each result replaces the whole list rather than appending, and it
            // gets the width computed in onCreateView.
            this.adapter = new LiveWallAdapter(itemWidth, resources);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void showError() {
        // A failed fetch ends loading at once instead of waiting for the timer; the panel still
        // depends on the network check.
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        showNoInternet();
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the presenter from this fragment and drops it, so the next loadData builds and
        // attaches a new one.
        if (loader != null) {
            loader.attachView(null);
        }
        loader = null;
        if (recyclerView != null) {
            // The adapter is detached before the fields are nulled; showResources skips its UI
            // work while recyclerView is null.
            recyclerView.setAdapter(null);
        }
        recyclerView = null;
        adapter = null;
    }

    @Override
    public void onItemClick(WallPaperResource wall) {
        this.openResource(wall);
        AdConfig.getInstance().incrementClickTimes(getContext());
        // With the remote flag "full_material_click" on, the activity transition is suppressed and
        // a ClickAdTask runs after openResource has started the wallpaper screen.
        if (ConfigManager.getInstance().hasFlag("full_material_click")) {
            if (getActivity() != null) {
                getActivity().overridePendingTransition(0, 0);
            }
            ConfigManager.getInstance().runTask(new ClickAdTask(getContext(), null));
        }
    }

    private void openResource(WallPaperResource wall) {
        if (wall != null) {
            try {
                // Analytics come first, split by whether StatsHelper counts the user as new today.
                // Any exception here or in the launch below is caught and ignored, so a failure
                // ends the tap silently.
                boolean isNewUserToday = StatsHelper.isNewUserToday(getContext());
                EventLogger.logEvent(getContext(), "HomeVideoClickedRes");
                if (isNewUserToday) {
                    EventLogger.logEvent(getContext(), "HomeVideoClickedResNewUser");
                } else {
                    EventLogger.logEvent(getContext(), "HomeVideoClickedResOldUser");
                }
                EventLogger.logEventWithParam(getContext(), "HomeVideoClickedResUser", "User", isNewUserToday ?
                        "NewUser" : "OldUser");
                StatsHelper.onEvent(getContext(), "AllResClickCnt");
                StatsHelper.onEvent(getContext(), "AllVideoResClickCnt");
                StatsHelper.onEventOncePerDay(getContext(), "HomeVideoResClickedUserCnt");
                StatsHelper.onEventWithType(getContext(), "HomeVideoResClicked", wall.getContent_name_en(), true);
                Intent intent = new Intent();
                WallPaperFileCache fileCache = new WallPaperFileCache(getContext());
                // A downloaded wallpaper is previewed from its local path with kind 0; otherwise
                // kind 1 and the content_video value go to the download screen. Both preferences
                // are written before startActivity so the stored source matches the wallpaper
                // being opened.
                if (fileCache.isDownloaded(wall)) {
                    LivePreviewConfig.setPreviewType(getContext(), 0);
                    LivePreviewConfig.setPreviewKey(getContext(), fileCache.getLocalPath(wall));
                    intent.setClass(getContext(), LiveWallPreviewActivity.class);
                } else {
                    LivePreviewConfig.setPreviewType(getContext(), 1);
                    LivePreviewConfig.setPreviewKey(getContext(), wall.getContent_video());
                    intent.setClass(getContext(), LiveWallDownloadActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The thumbnail, the wallpaper object and the group name ride along as extras for
                // the next screen.
                intent.putExtra("wall_icon", wall.getContent_zip());
                intent.putExtra("extra_wall", wall);
                intent.putExtra("GroupName", "Video");
                getContext().startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Serializable holder for a single label string, which can only be set.
     */
    public static class LabelHolder implements Serializable {
        private String label;

        public void setLabel(String label) {
            this.label = label;
        }
    }

}
