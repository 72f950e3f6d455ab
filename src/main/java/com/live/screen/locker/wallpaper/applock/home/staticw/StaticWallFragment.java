/*
 * Fetches wallpaper resources through StaticPresenter and shows them in a two-column grid, with a
 * progress view, pull-to-refresh and a no-internet panel. loadData attaches this fragment to the
 * presenter and starts a fetch. The presenter answers through showResources or showLoadError. A 3
 * s timer clears the spinners and may show the panel if no online result came. A tap counts a
 * click and, when the "full_material_click" flag is set, runs a ClickAdTask. onDestroyView
 * detaches the presenter and nulls the list, so results that arrive late are dropped.
 */
package com.live.screen.locker.wallpaper.applock.home.staticw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.config.AdConfig;
import com.live.screen.locker.wallpaper.applock.config.ConfigManager;
import com.live.screen.locker.wallpaper.applock.home.SpacingItemDecoration;
import com.live.screen.locker.wallpaper.applock.home.WallPaperFileCache;
import com.live.screen.locker.wallpaper.applock.home.data.FilterConfig;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.home.drag.DragWallDownloadActivity;
import com.live.screen.locker.wallpaper.applock.home.drag.DragWallPreviewActivity;
import com.live.screen.locker.wallpaper.applock.tasks.ClickAdTask;
import com.live.screen.locker.wallpaper.applock.util.NetworkUtil;
import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;
import com.live.screen.locker.wallpaper.applock.util.StatsHelper;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Two-column grid of static and drag wallpapers fed by StaticPresenter, the static counterpart of
 * LiveWallFragment. Tapping one opens the drag screens for a filter wallpaper, else the static
 * ones; the preview when downloaded, otherwise the download screen.
 */
public class StaticWallFragment extends Fragment implements StaticContract.ResourceView, StaticWallAdapter.OnWallSelectListener {

    private RecyclerView recyclerView;
    private StaticPresenter presenter;
    private StaticWallAdapter adapter;
    /**
     * Spacing in pixels from home_grid_margin, used both by the item decoration and by the item
     * width calculation.
     */
    private int gridMargin;
    private View progressView;
    private View retryView;
    FrameLayout noInternetContainer;
    /**
     * True only after an online result arrived; until then the 3 s timer may show the
     * no-internet panel and onResume refetches.
     */
    private boolean loaded = false;
    Context appContext;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Overwritten in onCreateView before any adapter is built from it.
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
        // Three margins are subtracted for two columns. Example: a 1080 px screen with a 24 px
        // margin gives (1080 - 72) / 2 = 504 px per cell.
        itemWidth = (ScreenUtils.getScreenWidth(getContext()) - 3 * gridMargin) / 2;
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new SpacingItemDecoration(gridMargin));
        // Reset so that a recreated view loads again in onResume, even when this fragment instance
        // was kept.
        loaded = false;
        swipeRefresh = root.findViewById(R.id.live_swipe);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(true);
                }
                // The swipe passes false. Only the swipe spinner shows, and the presenter is told
                // to skip the cache.
                loadData(false);
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume until an online result has arrived, so returning to the screen
        // after a failure tries again.
        if (!loaded) {
            loadData(true);
        }
    }

    /**
     * true shows the full progress view (first load, retry); false shows the swipe spinner and
     * hands loadOnline true, which skips the cache.
     */
    private void loadData(boolean showProgressView) {
        if (retryView != null && retryView.getVisibility() == View.VISIBLE) {
            retryView.setVisibility(View.GONE);
        }
        loaded = false;
        if (presenter == null) {
            presenter = new StaticPresenter();
        }
        // Attached on every load, because onDestroyView detached and dropped the previous
        // presenter.
        presenter.attachView(this);
        presenter.loadOnline(!showProgressView);
        hideNoInternet();
        if (showProgressView) {
            progressView.setVisibility(View.VISIBLE);
        } else if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
        // Each call posts its own timer. After 3000 ms the timer always clears both spinners, and
        // shows the panel only if loaded is still false at that moment.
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
        // The panel appears only when the device reports no network. A slow or failed load on a
        // connected device leaves the panel hidden.
        if (!NetworkUtil.isNetworkAvailable(appContext) && noInternetContainer != null) {
            // Cleared first, so repeated calls never stack a second panel into the container.
            noInternetContainer.removeAllViews();
            View noInternetView = LayoutInflater.from(appContext).inflate(R.layout.ly_no_internet2, noInternetContainer, false);
            if (noInternetView != null) {
                FrameLayout.LayoutParams lyp = (FrameLayout.LayoutParams) noInternetView.getLayoutParams();
                // Falls back to filling the whole container when the inflated view carries no
                // layout params.
                if (lyp == null) {
                    lyp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                noInternetContainer.addView(noInternetView, lyp);
                noInternetView.findViewById(R.id.try_again).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(false);
                        }
                        // Try again clears any swipe spinner, then reloads with the full progress
                        // view.
                        loadData(true);
                    }
                });
                noInternetContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideNoInternet() {
        // Acts only when the panel is visible, so calling it on every load is cheap.
        if (noInternetContainer != null && noInternetContainer.getVisibility() == View.VISIBLE) {
            noInternetContainer.removeAllViews();
            noInternetContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void showResources(List<WallPaperResource> resources, boolean background) {
        if (!background) {
            // A background result does not mark the data as loaded, but it still replaces the grid
            // below.
            loaded = true;
        }
        // recyclerView is null after onDestroyView, so late results are dropped.
        if (recyclerView != null) {
            if (retryView != null && retryView.getVisibility() == View.VISIBLE) {
                retryView.setVisibility(View.GONE);
            }
            progressView.setVisibility(View.GONE);
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            // Each result gets a new adapter, so the grid is rebuilt from scratch for every
            // delivery.
            adapter = new StaticWallAdapter(itemWidth, resources);
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void showLoadError() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        // Shows the panel only when offline. Either way, the progress view and the swipe spinner
        // are cleared.
        showNoInternet();
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // Detaching stops presenter callbacks from reaching this view. The next loadData
            // creates a fresh presenter.
            presenter.attachView(null);
        }
        presenter = null;
        if (recyclerView != null) {
            // Dropping the adapter lets the list release its item views together with this view.
            recyclerView.setAdapter(null);
        }
        recyclerView = null;
        adapter = null;
    }

    @Override
    public void onWallSelected(WallPaperResource resource) {
        // The activity is started first, so overridePendingTransition(0, 0) below removes the
        // transition of that launch whenever an ad follows. The click is counted even when
        // openResource did nothing.
        openResource(resource);
        AdConfig.getInstance().incrementClickTimes(getContext());
        // The ad runs only after the "full_material_click" flag was stored through
        // ConfigManager.setFlag. The counter above rises either way.
        if (ConfigManager.getInstance().hasFlag("full_material_click")) {
            if (getActivity() != null) {
                getActivity().overridePendingTransition(0, 0);
            }
            ConfigManager.getInstance().runTask(new ClickAdTask(getContext(), null));
        }
    }

    private void openResource(WallPaperResource resource) {
        if (resource == null) {
            return;
        }
        // Any exception while building or starting the intent is printed and swallowed, so a
        // failed tap simply opens nothing.
        try {
            StatsHelper.onEvent(getContext(), "AllResClickCnt");
            WallPaperFileCache fileCache = new WallPaperFileCache(getContext());
            Intent intent = new Intent();
            // Both the filter name and the filter resource must be non-empty. A resource with only
            // one of them takes the static path.
            if (!TextUtils.isEmpty(resource.getFilter_name()) && !TextUtils.isEmpty(resource.getFilter_resource())) {
                StatsHelper.onEvent(getContext(), "AllVideoResClickCnt");
                // Stored before the download check, so both drag screens find the zip path.
                WallPreferences.FilterConfigPreferences.setFilterConfig(getContext(), "drag_app_pic_path", resource.getContent_zip());
                // The drag screens receive the resource under "extra_wall", while the static
                // screens get it under "extra" below.
                intent.putExtra("extra_wall", resource);
                if (fileCache.isDownloaded(resource)) {
                    intent.setClass(getContext(), DragWallPreviewActivity.class);
                    // The filter paths point into the local folder, so only a downloaded one has them.
                    String path = fileCache.getLocalPath(resource);
                    // Example: for a local folder dir, this reads dir/config.json. A particle name
                    // p gives dir/p/ as the filter path. A null config leaves the earlier stored
                    // paths in place.
                    FilterConfig config = FilterConfig.getFilterConfig(getContext(), path + "/config.json");
                    if (config != null) {
                        WallPreferences.FilterConfigPreferences.setFilterConfigPath(getContext(), path + File.separator + config.getParticle() + File.separator);
                        WallPreferences.FilterConfigPreferences.setClickFilterConfigPath(getContext(), path + File.separator + config.getClick_effect() + File.separator);
                    }
                } else {
                    intent.setClass(getContext(), DragWallDownloadActivity.class);
                }
            } else {
                StatsHelper.onEvent(getContext(), "AllImageResClickCnt");
                if (fileCache.isDownloaded(resource)) {
                    intent.setClass(getContext(), StaticPreviewActivity.class);
                } else {
                    intent.setClass(getContext(), StaticDownloadActivity.class);
                }
                intent.putExtra("extra", resource);
            }
            // Every resource opened here is tagged with the group name "Image", drag wallpapers
            // included.
            intent.putExtra("GroupName", "Image");
            // NEW_TASK lets the start succeed even when the context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializable, so it can be put into an Intent or Bundle. It carries only a name, which is
     * set but never read here.
     */
    public static class NameHolder implements Serializable {
        private String name;

        public void setName(String name) {
            this.name = name;
        }
    }
}
