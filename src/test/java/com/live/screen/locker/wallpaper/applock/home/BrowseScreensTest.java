package com.live.screen.locker.wallpaper.applock.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.TestLockerApplication;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.home.drag.DragWallDownloadActivity;
import com.live.screen.locker.wallpaper.applock.home.group.WallPaperGroupActivity;
import com.live.screen.locker.wallpaper.applock.home.group.WallPaperGroupAdapter;
import com.live.screen.locker.wallpaper.applock.home.live.LiveWallDownloadActivity;
import com.live.screen.locker.wallpaper.applock.home.live.LiveWallFragment;
import com.live.screen.locker.wallpaper.applock.home.staticw.StaticDownloadActivity;
import com.live.screen.locker.wallpaper.applock.home.staticw.StaticWallFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import wallserver.WallServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLockerApplication.class)
public class BrowseScreensTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * Polls up to 100 times with a 50 ms sleep and an idle, about five seconds. On timeout it
     * returns silently, so the caller's next assertion reports the failure.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent tap(RecyclerView list, int position, ShadowActivity shadow) {
        // Scrolling alone does not bind the row. Measuring and laying out at a fixed 1080 by 1920
        // creates the holder that findViewHolderForAdapterPosition returns.
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Drains starts left from setup or earlier taps, so the intent returned is the one this
        // click produced.
        while (shadow.getNextStartedActivity() != null) {
        }
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadow.getNextStartedActivity();
    }

    private static String name(Intent intent, String key) {
        // The extra is a serialized WallPaperResource, and only its English name is compared.
        return ((WallPaperResource) intent.getSerializableExtra(key)).getContent_name_en();
    }

    /**
     * setup creates, starts and resumes the screen, with the group id passed as a long under
     * GroupId.
     */
    private static ActivityController<WallPaperGroupActivity> group(long sid) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WallPaperGroupActivity.class);
        return Robolectric.buildActivity(WallPaperGroupActivity.class, intent.putExtra("GroupId", sid)).setup();
    }

    @Test
    public void groupScreenShowsSubGroupAndRoutesTaps() throws Exception {
        WallPaperGroupActivity a = group(111).get();
        RecyclerView list = a.findViewById(R.id.recycleView);
        await(() -> list.getAdapter() != null);
        assertEquals("Scenery", ((TextView) a.findViewById(R.id.groupTextVeiew)).getText().toString());
        // As served, group 111 lists six items. Position 2 is a drag wallpaper and position 0 a
        // static image, so each opens a different screen with a different extra key.
        assertEquals(6, list.getAdapter().getItemCount());
        Intent drag = tap(list, 2, shadowOf(a));
        assertEquals(DragWallDownloadActivity.class.getName(), drag.getComponent().getClassName());
        assertEquals("Snowfall", name(drag, "extra_wall"));
        Intent image = tap(list, 0, shadowOf(a));
        assertEquals(StaticDownloadActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("Meadow", name(image, "extra"));
        // The group's title is forwarded to the static screen as GroupName.
        assertEquals("Scenery", image.getStringExtra("GroupName"));
    }

    @Test
    public void groupScreenWithoutServerLoadsOnNextResume() throws Exception {
        // The server is stopped before the screen is built, so its first load fails. Restarting in
        // finally keeps the shared server up for later tests even if the wait throws.
        WallServer.shared().stop();
        ActivityController<WallPaperGroupActivity> c = group(101);
        try {
            // The progress view turning GONE marks that the failed load has finished.
            await(() -> c.get().findViewById(R.id.progress).getVisibility() == View.GONE);
        } finally {
            WallServer.shared().start();
        }
        RecyclerView list = c.get().findViewById(R.id.recycleView);
        assertNull(list.getAdapter());
        // Pausing and resuming makes the screen load again, now with the server back.
        c.pause().resume();
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount()); // Reef needs version 9, Sketch is a draft
    }

    @Test
    public void liveAndStaticTabsListTheirGroupAndAssetByOrder() throws Exception {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView live = null;
        RecyclerView still = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof LiveWallFragment) live = f.getView().findViewById(R.id.live_wall_list);
            if (f instanceof StaticWallFragment) still = f.getView().findViewById(R.id.live_wall_list);
        }
        // Copied into final locals because the lambda below can only capture effectively final
        // variables.
        RecyclerView liveList = live;
        RecyclerView staticList = still;
        // Both tabs load at once, and the wait ends only when each adapter holds more than one
        // item.
        await(() -> liveList.getAdapter().getItemCount() > 1 && staticList.getAdapter().getItemCount() > 1);
        List<String> liveNames = new ArrayList<>();
        for (WallPaperResource r : HomeWallPaperRepository.getInstance().getLiveResources()) liveNames.add(r.getContent_name_en());
        // The repository keeps live resources in a fixed order, and its first six names pin that
        // order.
        assertEquals(Arrays.asList("Tide", "Nebula", "Aurora", "Lagoon", "Comet", "Reef"), liveNames.subList(0, 6));
        assertEquals(14, liveList.getAdapter().getItemCount());
        assertEquals(13, staticList.getAdapter().getItemCount());

        a.findViewById(R.id.liveView).performClick();
        Intent video = tap(liveList, 0, shadowOf(a));
        assertEquals(LiveWallDownloadActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("Tide", name(video, "extra_wall"));
        assertEquals("Video", video.getStringExtra("GroupName"));
        assertEquals(WallServer.shared().baseUrl() + "files/live_big.jpg", video.getStringExtra("wall_icon"));

        a.findViewById(R.id.staticView).performClick();
        Intent image = tap(staticList, 0, shadowOf(a));
        assertEquals(StaticDownloadActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("Waterfall", name(image, "extra"));
        // Position 3 of the static tab is the drag wallpaper Snowfall, so it opens the drag screen
        // with extra_wall rather than extra.
        Intent drag = tap(staticList, 3, shadowOf(a));
        assertEquals(DragWallDownloadActivity.class.getName(), drag.getComponent().getClassName());
        assertEquals("Snowfall", name(drag, "extra_wall"));
    }

    @Test
    public void tapOnAGroupItemWithoutPositionIsIgnored() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        List<WallPaperResource> tapped = new ArrayList<>();
        WallPaperGroupAdapter adapter = new WallPaperGroupAdapter(100, Arrays.asList(new WallPaperResource()));
        adapter.setOnItemClickListener(tapped::add);
        RecyclerView parent = new RecyclerView(app);
        parent.setLayoutManager(new LinearLayoutManager(app));
        adapter.createViewHolder(parent, 0).itemView.performClick(); // in no list: position unknown
        // The click reaches the holder's view, but because the holder has no adapter position, the
        // listener is not called.
        assertEquals(0, tapped.size());
    }
}
