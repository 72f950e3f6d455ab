package com.live.screen.locker.wallpaper.applock.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.TestLockerApplication;
import com.live.screen.locker.wallpaper.applock.home.data.ServerResource;
import com.live.screen.locker.wallpaper.applock.home.network.RetrofitClient;
import com.live.screen.locker.wallpaper.applock.home.network.WallpaperApi;
import com.live.screen.locker.wallpaper.applock.rate.RateDialog;
import com.live.screen.locker.wallpaper.applock.util.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import wallserver.WallServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLockerApplication.class)
public class SuccessActivityTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void showsSixRandomLiveWallpapersAndRatePrompt() throws Exception {
        WallServer.shared();
        // what the live tab's presenter stores from the server
        ServerResource live = RetrofitClient.getInstance(RuntimeEnvironment.getApplication()).getRetrofit()
                .create(WallpaperApi.class).fetchWallpaperGroupNoCache().execute().body();
        HomeWallPaperRepository.getInstance().setLiveGroups("Online", live.getData());
        PrefUtils.putInt(RuntimeEnvironment.getApplication(), "fit_sp_rate", "fit_key_in_success_count", 1);

        SuccessActivity a = Robolectric.buildActivity(SuccessActivity.class,
                new Intent().putExtra("wall_live", true)).setup().get();
        RecyclerView list = a.findViewById(R.id.rec_list);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(6, list.getAdapter().getItemCount());
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
    }
}
