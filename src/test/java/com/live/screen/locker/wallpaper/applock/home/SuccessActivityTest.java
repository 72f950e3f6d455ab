package com.live.screen.locker.wallpaper.applock.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.TestLockerApplication;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences.FilterConfigPreferences;
import com.live.screen.locker.wallpaper.applock.home.data.ServerResource;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.home.drag.DragWallDownloadActivity;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        // Touching the shared server makes sure it is listening before the synchronous fetch
        // below.
        WallServer.shared();
        // what the live tab's presenter stores from the server
        ServerResource live = RetrofitClient.getInstance(RuntimeEnvironment.getApplication()).getRetrofit()
                .create(WallpaperApi.class).fetchWallpaperGroupNoCache().execute().body();
        HomeWallPaperRepository.getInstance().setLiveGroups("Online", live.getData());
        // A stored success count of 1 in the rate preferences is the state under which this visit
        // shows the rate dialog.
        PrefUtils.putInt(RuntimeEnvironment.getApplication(), "fit_sp_rate", "fit_key_in_success_count", 1);

        RecyclerView list = start(true).findViewById(R.id.rec_list);
        assertEquals(6, list.getAdapter().getItemCount());
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
    }

    @Test
    public void randomPicksAskingForMoreThanTheEligibleGiveNothing() throws Exception {
        HomeWallPaperRepository repo = HomeWallPaperRepository.getInstance();
        List<List<WallPaperResource>> got = new ArrayList<>();
        // every resource asked for, one of them excluded: too few remain
        repo.randomLiveWallPapers(got::add, repo.getLiveResources().get(0), repo.getLiveResources().size());
        // The same for the static list: its full size is requested with its first item excluded.
        repo.randomStaticWallPapers(got::add, repo.getStaticResources().get(0), repo.getStaticResources().size());
        // The picks answer through the main looper, so this waits for both results for up to about
        // two seconds.
        for (int i = 0; i < 100 && got.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each call delivered an empty list, not a shorter one.
        assertEquals(Arrays.asList(new ArrayList<>(), new ArrayList<>()), got);
    }

    private static SuccessActivity start(boolean live) throws Exception {
        SuccessActivity a = Robolectric.buildActivity(SuccessActivity.class,
                new Intent().putExtra("wall_live", live)).setup().get();
        RecyclerView list = a.findViewById(R.id.rec_list);
        // Up to 100 rounds of 20 ms, about two seconds, for the list's adapter to be set.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    @Test
    public void tappingADragRecommendationOpensTheDragScreens() throws Exception {
        ServerResource still = RetrofitClient.getInstance(RuntimeEnvironment.getApplication()).getRetrofit()
                .create(WallpaperApi.class).fetchWallpaperGroup11NoCache().execute().body();
        HomeWallPaperRepository.getInstance().setStaticGroups("Online", still.getData());
        // Snowfall, Firefly and Stardust are drag wallpapers; the six shown are random, so start again until one is
        for (int tries = 0; tries < 50; tries++) {
            SuccessActivity a = start(false);
            RecyclerView list = a.findViewById(R.id.rec_list);
            // The adapter's private items field is read by reflection, since the random picks
            // cannot be known in advance.
            List<WallPaperResource> shown = ReflectionHelpers.getField(list.getAdapter(), "items");
            for (int i = 0; i < shown.size(); i++) {
                // Resources with a null filter name are not drag wallpapers, so they are skipped.
                if (shown.get(i).getFilter_name() == null) continue;
                // Laying out at 1080 by 1920 creates the row holders, so the chosen row can be
                // clicked.
                list.measure(0, 0);
                list.layout(0, 0, 1080, 1920);
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                Intent next = shadowOf(a).getNextStartedActivity();
                assertEquals(DragWallDownloadActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(shown.get(i).getContent_name_en(),
                        ((WallPaperResource) next.getSerializableExtra("extra_wall")).getContent_name_en());
                // Tapping a drag item also stores its content zip under drag_app_pic_path in the
                // filter config.
                assertEquals(shown.get(i).getContent_zip(), FilterConfigPreferences.getFilterConfig(a, "drag_app_pic_path"));
                // One checked drag item is enough, and returning here ends the test as passed.
                return;
            }
        }
        // Reached only if none of the 50 starts showed a drag wallpaper.
        fail("no drag wallpaper among the recommendations");
    }
}
