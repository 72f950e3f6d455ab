/*
 * Loads home data for an attached screen. Attaching at once shows whatever the repository holds,
 * flagged as cache. fetchHomeData then queries the server asynchronously through Retrofit, stores
 * the result in the repository under "Home" and shows the repository's item flagged as server
 * data. An empty body or a failure calls showError instead. The view must be attached before
 * fetching, and attaching null makes later callbacks do nothing.
 */
package com.live.screen.locker.wallpaper.applock.home.home;

import com.live.screen.locker.wallpaper.applock.home.data.HomeData;
import com.live.screen.locker.wallpaper.applock.home.data.HomeDataItem;
import com.live.screen.locker.wallpaper.applock.home.HomeWallPaperRepository;
import com.live.screen.locker.wallpaper.applock.home.network.RetrofitClient;
import com.live.screen.locker.wallpaper.applock.home.network.WallpaperApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeDataLoader {
    private HomeContract.HomeScreenView view;

    /**
     * Passing null detaches the view; then no cached data is shown, and later responses are
     * ignored.
     */
    void attachView(HomeContract.HomeScreenView view) {
        this.view = view;
        if (this.view != null) {
            HomeDataItem homeData = HomeWallPaperRepository.getInstance().getHomeDataItem();
            this.view.showData(homeData, true);
        }
    }

    public void fetchHomeData(boolean checkCache) {
        if (view == null) {
            return;
        }
        WallpaperApi api = RetrofitClient.getInstance(view.getViewContext()).getRetrofit()
                .create(WallpaperApi.class);
        Call<HomeData> call;

        // checkCache only chooses which of the two API methods is called; the arguments 2, "en"
        // and 5 are the same either way.
        if (checkCache) {
            call = api.fetchWallpaperHome(2, "en", 5);
        } else {
            call = api.fetchWallpaperHomeNoCache(2, "en", 5);
        }
        call.enqueue(new Callback<HomeData>() {
            @Override
            public void onResponse(Call<HomeData> call, Response<HomeData> response) {
                HomeData body = response.body();
                // Retrofit gives a null body for non-2xx responses, which is shown as an error.
                if (body != null) {
                    // Checked again inside the callback because the response arrives later, by
                    // which time the screen may have detached the loader.
                    if (view != null) {
                        HomeWallPaperRepository.getInstance().setHomeDataItem("Home", body.getData());
                        // The view receives the repository's item, read back after storing, rather
                        // than body.getData() directly.
                        HomeDataItem homeData = HomeWallPaperRepository.getInstance().getHomeDataItem();
                        view.showData(homeData, false);
                    }
                } else if (view != null) {
                    view.showError();
                }
            }

            @Override
            public void onFailure(Call<HomeData> call, Throwable t) {
                if (view != null) {
                    view.showError();
                }
            }
        });
    }
}
