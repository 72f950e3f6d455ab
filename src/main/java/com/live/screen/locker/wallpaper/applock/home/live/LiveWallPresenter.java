/*
 * Fills a live-wallpaper list view from the shared repository, first with the live resources
 * already stored and then, on request, from the network. attachView must come first: it stores the
 * view and at once shows the stored resources flagged as cached, and fetchOnline does nothing
 * until a view is set. A successful fetch saves the server's data into the repository under the
 * "Online" group, then reads the repository's live resources again and shows that list flagged as
 * not cached.
 */
package com.live.screen.locker.wallpaper.applock.home.live;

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

public class LiveWallPresenter {

    private LiveResourceContract.LiveResourceView view;

    /**
     * Passing null clears the view, so pending network callbacks skip their updates and later
     * fetches do nothing.
     */
    void attachView(LiveResourceContract.LiveResourceView view) {
        this.view = view;
        if (this.view != null) {
            // A new list is built so the view gets a copy rather than the repository's list; when
            // nothing is stored an empty list is still shown.
            List<WallPaperResource> resources = new ArrayList<>();
            List<WallPaperResource> stored = HomeWallPaperRepository.getInstance().getLiveResources();
            if (stored != null && stored.size() > 0) {
                resources.addAll(stored);
            }

            this.view.showResources(resources, true);
        }
    }

    public void fetchOnline(boolean force) {
        if (view != null) {
            RetrofitClient client = RetrofitClient.getInstance(view.getViewContext());
            WallpaperApi api = client.getRetrofit().create(WallpaperApi.class);
            // force picks the no-cache API call; otherwise the ordinary call is used.
            Call<ServerResource> call = force ? api.fetchWallpaperGroupNoCache() : api.fetchWallpaperGroup();
            call.enqueue(new Callback<ServerResource>() {
                @Override
                public void onResponse(Call<ServerResource> call, Response<ServerResource> response) {
                    ServerResource resource = response.body();
                    // A null body (an error status) is shown as an error, as a transport failure
                    // in onFailure is.
                    if (resource != null && view != null) {
                        HomeWallPaperRepository.getInstance().setLiveGroups("Online", resource.getData());

                        List<WallPaperResource> wallList = new ArrayList<>();
                        List<WallPaperResource> stored = HomeWallPaperRepository.getInstance().getLiveResources();
                        if (stored != null && stored.size() > 0) {
                            wallList.addAll(stored);
                        }

                        view.showResources(wallList, false);
                    } else if (view != null) {
                        view.showError();
                    }
                }

                @Override
                public void onFailure(Call<ServerResource> call, Throwable t) {
                    if (view != null) {
                        view.showError();
                    }
                }
            });
        }
    }
}
