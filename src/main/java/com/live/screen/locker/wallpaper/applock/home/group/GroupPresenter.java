/*
 * Fetches one wallpaper sub-group over Retrofit and hands it to whichever view is attached.
 * attachView sets the view. loadGroup reads that view twice: first for a context, then again when
 * the asynchronous reply arrives, to show the result or an error. Attaching null, as the activity
 * does on destroy, makes late replies do nothing. The first element of the response's data list is
 * stored in the shared repository under the group id before it is displayed.
 */
package com.live.screen.locker.wallpaper.applock.home.group;

import android.util.Log;

import com.live.screen.locker.wallpaper.applock.home.HomeWallPaperRepository;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperGroupData;
import com.live.screen.locker.wallpaper.applock.home.data.WallResourceSubGroup;
import com.live.screen.locker.wallpaper.applock.home.network.RetrofitClient;
import com.live.screen.locker.wallpaper.applock.home.network.WallpaperApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupPresenter {
    private GroupContract.GroupView view;

    /**
     * Replaces the view that loadGroup and its callbacks use; passing null detaches it.
     */
    void attachView(GroupContract.GroupView view, long groupId) {
        this.view = view;
    }

    /**
     * When first is true the fetchSubGroup call is used, otherwise fetchSubGroupNoCache; the other
     * request arguments are fixed. A negative id fails at once with no request. The id is narrowed
     * to int, so only values up to Integer.MAX_VALUE reach the request unchanged.
     */
    public void loadGroup(boolean first, long groupId) {
        if (groupId >= 0) {
            // With no view attached, nothing is requested and no error is reported.
            if (view != null) {
                WallpaperApi api = RetrofitClient.getInstance(view.getContext()).getRetrofit().create(WallpaperApi.class);
                Call<WallPaperGroupData> call;
                if (first) call = api.fetchSubGroup(2, "en",5, (int) groupId);
                else
                    call = api.fetchSubGroupNoCache(2, "en",5, (int) groupId);
                call.enqueue(new Callback<WallPaperGroupData>() {
                    @Override
                    public void onResponse(Call<WallPaperGroupData> call, Response<WallPaperGroupData> response) {
                        WallPaperGroupData body = response.body();
                        // A response without a body (an error status) is shown as an error.
                        if (null != body && view != null) {
                            List<WallResourceSubGroup> group = body.getData();
                            // An empty or null list still stores and shows null; the activity then
                            // keeps its grid as it was but treats the load as done.
                            WallResourceSubGroup result = null;
                            if (group != null && group.size() > 0) {
                                result = group.get(0);
                            }
                            HomeWallPaperRepository.getInstance().setSubGroup(groupId, result);
                            view.showGroup(result, false);
                        } else if (view != null) {
                            view.showError();
                        }
                    }

                    @Override
                    public void onFailure(Call<WallPaperGroupData> call, Throwable t) {
                        // Network or parsing failures report an error only while a view is still
                        // attached.
                        if (view != null)
                            view.showError();
                    }
                });
            }
        } else {
            Log.e("Error", "Group Presenter group id " + groupId + " is error!");
            if (view != null) view.showError();
        }
    }

}
