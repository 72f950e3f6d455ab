/*
 * Shows the home wallpaper list. Each load attaches a HomeDataLoader, which first pushes
 * repository data and then fetches from the server, and every showData call builds a new
 * HomeAdapter for the RecyclerView. The loaded flag turns true only on server data. Three seconds
 * after each load a timer hides the indicators and, if still not loaded and no network is present,
 * shows the no-internet panel. Resource clicks log stats, then open a live, drag or static
 * wallpaper screen, in preview or download form depending on whether WallPaperFileCache reports
 * the file downloaded.
 */
package com.live.screen.locker.wallpaper.applock.home.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.config.AdConfig;
import com.live.screen.locker.wallpaper.applock.config.ConfigManager;
import com.live.screen.locker.wallpaper.applock.tasks.ClickAdTask;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.home.data.FilterConfig;
import com.live.screen.locker.wallpaper.applock.home.data.HomeDataItem;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.home.WallPaperFileCache;
import com.live.screen.locker.wallpaper.applock.home.drag.DragWallDownloadActivity;
import com.live.screen.locker.wallpaper.applock.home.drag.DragWallPreviewActivity;
import com.live.screen.locker.wallpaper.applock.home.group.WallPaperGroupActivity;
import com.live.screen.locker.wallpaper.applock.home.live.LivePreviewConfig;
import com.live.screen.locker.wallpaper.applock.home.live.LiveWallDownloadActivity;
import com.live.screen.locker.wallpaper.applock.home.live.LiveWallPreviewActivity;
import com.live.screen.locker.wallpaper.applock.home.staticw.StaticDownloadActivity;
import com.live.screen.locker.wallpaper.applock.home.staticw.StaticPreviewActivity;
import com.live.screen.locker.wallpaper.applock.stats.EventLogger;
import com.live.screen.locker.wallpaper.applock.util.NetworkUtil;
import com.live.screen.locker.wallpaper.applock.util.StatsHelper;

import java.io.File;
import java.io.Serializable;

public class HomeFragment extends Fragment implements HomeContract.HomeScreenView {

    private RecyclerView recyclerView;
    private View retryView;
    private View progressView;
    /**
     * Set true only when showData receives server data. onResume reloads while it is false, and
     * the three-second timer uses it to decide on the no-internet panel.
     */
    private boolean loaded = false;

    private int index = 0;
    Context appContext = null;
    FrameLayout noInternetContainer;
    private SwipeRefreshLayout swipeRefresh;
    HomeAdapter adapter;
    private HomeDataLoader dataLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home, container, false);

        // The application context is what the adapter, the layout manager and the no-internet
        // inflation use.
        appContext = getContext().getApplicationContext();

        progressView = mRoot.findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);

        retryView = mRoot.findViewById(R.id.view_retry);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying shows the full progress view, which also selects fetchHomeData(false).
                loadData(true);
            }
        });

        recyclerView = mRoot.findViewById(R.id.recycleView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        noInternetContainer = mRoot.findViewById(R.id.no_internet_container);
        noInternetContainer.setVisibility(View.GONE);

        loaded = false;
        swipeRefresh = mRoot.findViewById(R.id.live_swipe);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(true);
                }
                // Pull-to-refresh passes false, which keeps the swipe indicator and selects
                // fetchHomeData(true).
                loadData(false);
            }
        });
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while no server data has arrived, so resuming after a successful load does
        // not refetch, but a failed or pending load is retried on every resume.
        if (!loaded) {
            loadData(true);
        }
    }

    /**
     * showProgressView picks both the indicator and the request. true shows the full progress view
     * and calls fetchHomeData(false); false uses the swipe indicator and calls
     * fetchHomeData(true).
     */
    private void loadData(boolean showProgressView) {
        if (retryView != null && retryView.getVisibility() == View.VISIBLE) {
            retryView.setVisibility(View.GONE);
        }
        hideNoInternet();

        // Reset before fetching so the timer below sees false unless server data arrives within
        // the three seconds.
        loaded = false;
        if (dataLoader == null) {
            dataLoader = new HomeDataLoader();
        }
        // attachView calls showData with repository data before the lines below run. The progress
        // view that call hides is therefore shown again, and it stays until server data or the
        // timer hides it.
        dataLoader.attachView(this);
        dataLoader.fetchHomeData(!showProgressView);

        if (showProgressView) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(true);
            }
        }

        // delay 3s hide progress view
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

    /**
     * 如果网络失败直接显示
     */
    private void showNoInternet() {
        // The panel appears only when NetworkUtil reports no network. With a network present, a
        // slow or failed request leaves whatever showData last set and shows no panel.
        boolean hasNetwork = NetworkUtil.isNetworkAvailable(appContext);
        if (!hasNetwork && noInternetContainer != null) {
            // Clearing old children first keeps a single panel on repeated calls. The freshly
            // inflated view is never already a child, so the indexOfChild check always adds it.
            noInternetContainer.removeAllViews();
            View noInternetView = LayoutInflater.from(appContext)
                    .inflate(R.layout.ly_no_internet, noInternetContainer, false);
            if (noInternetView != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) noInternetView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                }
                if (noInternetContainer.indexOfChild(noInternetView) < 0) {
                    noInternetContainer.addView(noInternetView, layoutParams);
                }

                View tryAgain = noInternetView.findViewById(R.id.try_again);
                // Try again stops the swipe indicator and reloads with the full progress view,
                // that is, through fetchHomeData(false).
                tryAgain.setOnClickListener(new View.OnClickListener() {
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

    private void hideNoInternet() {
        // Acts only while the panel is visible, so calling it on each load costs nothing
        // otherwise.
        if (noInternetContainer != null && noInternetContainer.getVisibility() == View.VISIBLE) {
            noInternetContainer.removeAllViews();
            noInternetContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getViewContext() {
        // Fragment.getContext returns null when the fragment has no host. HomeDataLoader passes
        // this value on to RetrofitClient.
        return getContext();
    }

    @Override
    public void showData(HomeDataItem homeData, boolean cache) {
        if (!cache) { // get data from server
            loaded = true;
        }

        // recyclerView is null after onDestroyView, so data arriving later is skipped here,
        // although loaded has already been set above.
        if (recyclerView != null) {
            if (retryView != null && retryView.getVisibility() == View.VISIBLE) {
                retryView.setVisibility(View.GONE);
            }
            progressView.setVisibility(View.GONE);
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }

            // A new adapter is built on every call, including the cached call from attachView, so
            // server data replaces the cached list wholesale.
            adapter = new HomeAdapter(appContext, homeData);
            adapter.setListener(new HomeAdapter.AdapterListener() {
                @Override
                public void onGroupClicked(long groupId, String name) {
                    Intent intent = new Intent(getViewContext(), WallPaperGroupActivity.class);
                    // Banner clicks pass a null name, so their intent carries only GroupId;
                    // more-button clicks also pass the group's name.
                    if (!TextUtils.isEmpty(name)) {
                        intent.putExtra("GroupName", name);
                    }
                    // Every group click, whether from the banner or a more button, is counted
                    // under the HomeTopBannerId_ prefix with the group id.
                    StatsHelper.onEventWithType(getContext(), "HomeWelResClicked", "HomeTopBannerId_" + groupId, true);
                    intent.putExtra("GroupId", groupId);
                    startActivity(intent);
                }

                @Override
                public void onResourceClicked(String groupName, WallPaperResource resource) {
                    handleResourceClick(groupName, resource);
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void showError() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        showNoInternet();
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onPause() {
        // Stops the banner video while the fragment is paused; the banner's refresh on re-attach
        // can resume it.
        if (adapter != null) {
            adapter.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the loader first makes any in-flight response skip this screen. The adapter is
        // then taken off the RecyclerView before its banner view is released.
        if(dataLoader != null){
            dataLoader.attachView(null);
        }
        dataLoader = null;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        recyclerView = null;
        if (adapter != null) {
            adapter.release();
        }
        adapter = null;
    }

    public static class TitleHolder implements Serializable {
        private String title;

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Opens the resource first, then counts the click in AdConfig. With the full_material_click
     * flag it turns off the activity transition animation and runs a ClickAdTask through
     * ConfigManager.
     */
    public void handleResourceClick(String groupTitle, WallPaperResource resource) {
        openResource(groupTitle, resource);

        AdConfig.getInstance().incrementClickTimes(getContext());
        if (ConfigManager.getInstance().hasFlag("full_material_click")) {
            if (this.getActivity() != null) {
                getActivity().overridePendingTransition(0, 0);
            }
            ConfigManager.getInstance().runTask(new ClickAdTask(
                    getContext(), null));
        }
    }

    private void openResource(String groupTitle, WallPaperResource resource) {
        Log.i("Test", "---realitemClick----groupName:" + groupTitle);
        if (resource != null) {
            // The kind is decided by precedence. A non-empty content_video makes the resource live
            // even when filter fields are set; otherwise both filter_name and filter_resource must
            // be non-empty for a drag resource, and anything else is static.
            boolean isVideo = !TextUtils.isEmpty(resource.getContent_video());
            boolean isFilter = (!TextUtils.isEmpty(resource.getFilter_name())
                    && !TextUtils.isEmpty(resource.getFilter_resource()));
            boolean freshUser = StatsHelper.isNewUserToday(getContext());
            StatsHelper.onEvent(getContext(), "AllResClickCnt");
            StatsHelper.onEventOncePerDay(getContext(), "HomeWelResClickedUserCnt");
            StatsHelper.onEventWithType(getContext(), "HomeWelResClicked", resource.getContent_name_en(),true);
            if (freshUser) {
                EventLogger.logEvent(getContext(), "HomeWelResClickedNewUser");
            } else {
                EventLogger.logEvent(getContext(), "HomeWelResClickedOldUser");

            }
            if (!TextUtils.isEmpty(groupTitle)) {
                // Spaces become underscores in the event name, so a group titled "Top Picks" logs
                // as Gp_Top_Picks. A null or empty title logs under Gp_NoGroupName.
                String eventStr = "Gp_"+groupTitle.replace(" ", "_");
                StatsHelper.onEvent(getContext(), eventStr, resource.getContent_name_en());
            } else {
                StatsHelper.onEvent(getContext(), "Gp_NoGroupName", resource.getContent_name_en());
            }

            if (isVideo) {
                StatsHelper.onEvent(getContext(), "HomeWelClickVideoRes", resource.getContent_name_en());
                StatsHelper.onEvent(getContext(), "AllVideoResClickCnt");

                Intent intent = new Intent();
                WallPaperFileCache fileCache = new WallPaperFileCache(getContext());
                // The preview settings go to LivePreviewConfig before the screen starts. A
                // downloaded file stores type 0 with its local path; otherwise type 1 with the
                // video URL is stored.
                if (fileCache.isDownloaded(resource)) { // 已下载跳转预览界面
                    LivePreviewConfig.setPreviewType(getContext(), 0);
                    LivePreviewConfig.setPreviewKey(getContext(), fileCache.getLocalPath(resource));
                    // 跳转预览界面
                    intent.setClass(getContext(), LiveWallPreviewActivity.class);
                } else { // 未下载跳转下载界面
                    LivePreviewConfig.setPreviewType(getContext(), 1);
                    LivePreviewConfig.setPreviewKey(getContext(), resource.getContent_video());
                    // 跳转下载界面
                    intent.setClass(getContext(), LiveWallDownloadActivity.class);
                }
                // Started through the fragment's context with FLAG_ACTIVITY_NEW_TASK. Exceptions
                // such as a missing activity are printed and not passed on.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("wall_icon", resource.getContent_zip());
                intent.putExtra("extra_wall", resource);
                intent.putExtra("GroupName", groupTitle);
                try {
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (isFilter) {
                // Filter resources are logged under the same video event names as live ones.
                StatsHelper.onEvent(getContext(), "HomeWelClickVideoRes", resource.getContent_name_en());
                StatsHelper.onEvent(getContext(), "AllVideoResClickCnt");

                WallPaperFileCache fileCache = new WallPaperFileCache(getViewContext());
                openDragResource(groupTitle, resource, fileCache);
            } else {
                StatsHelper.onEvent(getContext(), "HomeWelClickImageRes", resource.getContent_name_en());
                StatsHelper.onEvent(getContext(), "AllImageResClickCnt");

                WallPaperFileCache fileCache = new WallPaperFileCache(getContext());
                Intent intent = new Intent();
                if (fileCache.isDownloaded(resource)) { // 已下载跳转预览界面
                    intent.setClass(getContext(), StaticPreviewActivity.class);
                } else { // 未下载跳转下载界面
                    intent.setClass(getContext(), StaticDownloadActivity.class);
                }
                intent.putExtra("extra", resource);
                intent.putExtra("GroupName", groupTitle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores content_zip under drag_app_pic_path before choosing the screen. Only the downloaded
     * case sets the filter paths, since setupFilterPaths reads config.json from the local copy.
     * This branch starts from the activity and does nothing when the fragment has no activity.
     */
    private void openDragResource(String groupTitle, WallPaperResource item, WallPaperFileCache fileCache) {
        // 跳转界面
        Intent intent = new Intent();

        WallPreferences.FilterConfigPreferences
                .setFilterConfig(getViewContext(), "drag_app_pic_path", item.getContent_zip());
        intent.putExtra("extra_wall", item);
        if (fileCache.isDownloaded(item)) { // 已下载跳转预览界面
            intent.setClass(getViewContext(), DragWallPreviewActivity.class);

            setupFilterPaths(item);
        } else { // 未下载跳转下载界面
            intent.setClass(getViewContext(), DragWallDownloadActivity.class);
        }
        intent.putExtra("GroupName", groupTitle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (getActivity() != null) {
            getActivity().startActivity(intent);
        }
    }

    /**
     * 每次获取一个配置，设置一下路径信息
     */
    private void setupFilterPaths(WallPaperResource item) {
        WallPaperFileCache fileCache = new WallPaperFileCache(this.getViewContext());
        String filterPathDir = fileCache.getLocalPath(item);
        // Example: a local path of /d/item reads /d/item/config.json. A particle value p then
        // gives the drag path /d/item/p/, with a trailing separator.
        String filterConfigPath = filterPathDir + "/config.json";
        FilterConfig filterConfig = FilterConfig.getFilterConfig(getViewContext(), filterConfigPath);
        // When no config is read, the previously stored drag and click paths are left unchanged.
        if (filterConfig != null) {
            // 设置拖拽路径
            WallPreferences.FilterConfigPreferences.setFilterConfigPath(getViewContext(),
                    filterPathDir + File.separator + filterConfig.getParticle() + File.separator);
            // 设置点击路径
            WallPreferences.FilterConfigPreferences.setClickFilterConfigPath(getViewContext(),
                    filterPathDir + File.separator + filterConfig.getClick_effect() + File.separator);
        }

    }

}
