/*
 * Feeds the static wallpaper list to a ResourceView. Attaching a view immediately shows whatever
 * static resources the shared repository already holds. loadOnline then fetches the online group
 * with Retrofit, stores it in the repository and shows the repository's list again. The view field
 * is the only state, so loadOnline does nothing until attachView has been given a non-null view,
 * and each callback re-checks the field before using it.
 */
package com.live.screen.locker.wallpaper.applock.home.staticw;

import com.live.screen.locker.wallpaper.applock.home.HomeWallPaperRepository;
import com.live.screen.locker.wallpaper.applock.home.data.ServerResource;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.home.network.RetrofitClient;
import com.live.screen.locker.wallpaper.applock.home.network.WallpaperApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StaticPresenter {

    private StaticContract.ResourceView view;

    /**
     * Copies the stored list into a fresh ArrayList so the view never receives the repository's
     * own list. A null or empty store still produces a call with an empty list. The true flag
     * marks this cached display, while the online path passes false.
     */
    void attachView(StaticContract.ResourceView view) {
        this.view = view;
        if (this.view != null) {
            List<WallPaperResource> resources = new ArrayList<>();
            List<WallPaperResource> stored = HomeWallPaperRepository.getInstance().getStaticResources();
            if (stored != null && stored.size() > 0) {
                resources.addAll(stored);
            }
            view.showResources(resources, true);
        }
    }

    public void loadOnline(boolean needUpdate) {
        if (view != null) {
            WallpaperApi api = RetrofitClient.getInstance(view.getViewContext()).getRetrofit().create(WallpaperApi.class);
            Call<ServerResource> call;
            // needUpdate selects the no-cache variant of the same group request; otherwise the
            // cached variant is used.
            if (needUpdate) {
                call = api.fetchWallpaperGroup11NoCache();
            } else {
                call = api.fetchWallpaperGroup11();
            }
            call.enqueue(new Callback<ServerResource>() {
                @Override
                public void onResponse(Call<ServerResource> call, Response<ServerResource> response) {
                    ServerResource resource = response.body();
                    // Retrofit gives a null body for an error response, which is shown as a load
                    // error.
                    if (resource != null && null != view) {
                        // 更新数据
                        HomeWallPaperRepository.getInstance().setStaticGroups("Online", resource.getData());
                        // The list shown is re-read from the repository after the response data is
                        // stored under the "Online" group, rather than taken straight from the
                        // response.
                        List<WallPaperResource> resources = new ArrayList<>();
                        List<WallPaperResource> stored = HomeWallPaperRepository.getInstance().getStaticResources();
                        if (stored != null && stored.size() > 0) {
                            resources.addAll(stored);
                        }
                        view.showResources(resources, false);
                    } else if (null != view) {
                        view.showLoadError();
                    }
                }

                @Override
                public void onFailure(Call<ServerResource> call, Throwable t) {
                    if (null != view) {
                        view.showLoadError();
                    }
                }
            });
        }
    }
}
