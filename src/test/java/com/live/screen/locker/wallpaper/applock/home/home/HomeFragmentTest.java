/*
 * Robolectric tests of the home screen built from the local WallServer's data. They check that
 * five rows are shown, each with the view class for its height style, that the carousel plays
 * video on its selected card, and that tapping a strip item opens the live download screen with
 * its group name. One test goes offline and checks the no-internet panel and retry. Others build
 * HomeAdapter, HomeBottomGrid9View and HomeTopAdapter directly to check the choice of view type,
 * the heights of grid cells and where the carousel's video is attached. The w400dp-h3000dp
 * qualifier gives a very tall window, so every row is laid out at once and getChildAt(i) can reach
 * each one.
 */
package com.live.screen.locker.wallpaper.applock.home.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.TestLockerApplication;
import com.live.screen.locker.wallpaper.applock.home.HomeActivity;
import com.live.screen.locker.wallpaper.applock.home.HomeWallPaperRepository;
import com.live.screen.locker.wallpaper.applock.home.data.HomeDataItem;
import com.live.screen.locker.wallpaper.applock.home.data.HomeDataTopItem;
import com.live.screen.locker.wallpaper.applock.home.home.view.GridBottomView;
import com.live.screen.locker.wallpaper.applock.home.home.view.HomeBottomGrid6View;
import com.live.screen.locker.wallpaper.applock.home.home.view.HomeBottomGrid9View;
import com.live.screen.locker.wallpaper.applock.home.home.view.HomeTopAdapter;
import com.live.screen.locker.wallpaper.applock.home.home.view.HomeTopView;
import com.live.screen.locker.wallpaper.applock.home.home.view.HorizontalBottomView;
import com.live.screen.locker.wallpaper.applock.home.live.LiveSurfaceView;
import com.live.screen.locker.wallpaper.applock.home.live.LiveWallDownloadActivity;
import com.live.screen.locker.wallpaper.applock.home.network.RetrofitClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import wallserver.WallServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLockerApplication.class, qualifiers = "w400dp-h3000dp")
public class HomeFragmentTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * Returns the view of the first HomeFragment among the activity's fragments, or null if none
     * is attached.
     */
    private static View homeRoot(HomeActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return f.getView();
            }
        }
        return null;
    }

    /** Lets the server answer while the app's clock stands still, so the 3 s timer does not fire. */
    private static void waitUntilGone(View progress) throws InterruptedException {
        // idle() runs only tasks already due, without moving the clock, so delayed posts stay
        // pending. The loop gives the network thread up to 200 × 25 ms of real time.
        for (int i = 0; i < 200 && progress.getVisibility() != View.GONE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the progress view is gone, this advances the clock by 100 ms, so short follow-up
        // posts such as layout and binding can run.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void showsCarouselAndOneRowPerHeightStyle() throws Exception {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = homeRoot(a);
        waitUntilGone(root.findViewById(R.id.progress));
        RecyclerView rows = root.findViewById(R.id.recycleView);
        // The server's home data is expected to produce exactly five rows, the first being the
        // carousel.
        assertEquals(5, rows.getAdapter().getItemCount());
        Class<?>[] kinds = {HomeTopView.class, HorizontalBottomView.class, HomeBottomGrid9View.class,
                GridBottomView.class, HomeBottomGrid6View.class};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], rows.getChildAt(i).getClass());
        }
        // The carousel's own RecyclerView; the card at adapter position 1 is expected to hold a
        // LiveSurfaceView in its videoContainer.
        RecyclerView top = rows.getChildAt(0).findViewById(R.id.recycleView);
        ViewGroup video = top.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.videoContainer);
        assertTrue(video.getChildAt(0) instanceof LiveSurfaceView);

        RecyclerView strip = rows.getChildAt(1).findViewById(R.id.recycleView);
        strip.getChildAt(0).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        // Skips any other activity started in the meantime. If no LiveWallDownloadActivity was
        // started, started ends as null and the assertion below fails.
        while (started != null && !LiveWallDownloadActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(a).getNextStartedActivity();
        }
        assertEquals("Ocean", started.getStringExtra("GroupName"));
    }

    @Test
    public void offlineShowsNoInternetPanelAndTryAgainLoads() throws Exception {
        // Stops the server, clears the repository's cached home data and evicts OkHttp's response
        // cache, so nothing can be answered from memory or disk.
        WallServer.shared().stop();
        HomeWallPaperRepository.getInstance().setHomeDataItem(null, null);
        ((OkHttpClient) RetrofitClient.getInstance(RuntimeEnvironment.getApplication()).getRetrofit().callFactory())
                .cache().evictAll();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so that the real network can be restored before Try again is pressed.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity a;
        try {
            a = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // Four seconds is past the 3 s timer, so whatever the screen does when loading times
            // out has happened by now.
            shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        } finally {
            // Restarts the shared server even if setup throws, so later tests still have it.
            WallServer.shared().start();
        }
        View root = homeRoot(a);
        View panel = root.findViewById(R.id.no_internet_container);
        assertEquals(View.VISIBLE, panel.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        panel.findViewById(R.id.try_again).performClick();
        // The panel must hide at once on the click, before any answer arrives.
        assertEquals(View.GONE, panel.getVisibility());
        waitUntilGone(root.findViewById(R.id.progress));
        assertEquals(5, ((RecyclerView) root.findViewById(R.id.recycleView)).getAdapter().getItemCount());
    }

    @Test
    public void groupWithoutStylesIsAStripAndGrid9RightRowsAreSmallCells() {
        Context app = RuntimeEnvironment.getApplication();
        // Gson's lenient parsing accepts this unquoted JSON: one group with only a sub_name and no
        // height styles.
        HomeDataItem data = new Gson().fromJson("{groups:[{sub_name:'Plain'}]}", HomeDataItem.class);
        HomeAdapter adapter = new HomeAdapter(app, data);
        RecyclerView parent = list(app);
        // A group without styles is expected to get the HorizontalBottomView strip.
        assertTrue(adapter.onCreateViewHolder(parent, adapter.getItemViewType(0)).itemView instanceof HorizontalBottomView);

        HomeBottomGrid9View grid = new HomeBottomGrid9View(app, 20, 0.5625F, Color.WHITE);
        // The height of frameLayout2 serves as the small-cell height; both right-hand rows must
        // match it.
        int small = grid.findViewById(R.id.frameLayout2).getLayoutParams().height;
        assertEquals(small, grid.findViewById(R.id.right_row1Container).getLayoutParams().height);
        assertEquals(small, grid.findViewById(R.id.right_row2Container).getLayoutParams().height);
    }

    @Test
    public void carouselVideoFollowsTheSelectedCard() {
        Context app = RuntimeEnvironment.getApplication();
        List<HomeDataTopItem> items = new Gson().fromJson("[{video_url:'a.mp4'},{video_url:'b.mp4'},{video_url:'c.mp4'}]",
                new TypeToken<List<HomeDataTopItem>>() { }.getType());
        HomeTopAdapter top = new HomeTopAdapter(app, items);
        // A raw reference lets bindViewHolder take the plain ViewHolder returned by
        // createViewHolder, without a cast to the adapter's holder type.
        RecyclerView.Adapter raw = top;
        RecyclerView.ViewHolder card = top.createViewHolder(list(app), 0);
        ViewGroup video = card.itemView.findViewById(R.id.videoContainer);
        // Selecting position 1, binding the holder to it and then marking it selected must attach
        // a LiveSurfaceView.
        top.selectPosition(1);
        raw.bindViewHolder(card, 1);
        top.setSelectedPosition(1, true);
        assertTrue(video.getChildAt(0) instanceof LiveSurfaceView);
        raw.bindViewHolder(card, 1); // re-bound in place: keeps playing
        assertTrue(video.getChildAt(0) instanceof LiveSurfaceView);
        top.stopVideo();
        raw.bindViewHolder(card, 1); // re-bound after a stop: plays again
        assertTrue(video.getChildAt(0) instanceof LiveSurfaceView);
        // Once the holder shows card 2, re-selecting position 1 must not put a video in it, so the
        // container ends up empty.
        raw.bindViewHolder(card, 2); // recycled to show another card
        top.setSelectedPosition(1, true);
        assertEquals(0, video.getChildCount());

        // Loading an empty list and then three items must leave the internal scrollOffset at 0.
        HomeTopView view = new HomeTopView(app);
        view.setData(new ArrayList<HomeDataTopItem>());
        view.setData(items);
        assertEquals(0, (int) ReflectionHelpers.getField(view, "scrollOffset"));
    }

    /**
     * A detached RecyclerView with a linear layout manager, used only as the parent argument when
     * creating view holders.
     */
    private static RecyclerView list(Context context) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        return list;
    }
}
