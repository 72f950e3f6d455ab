/*
 * Checks that HomeFragment.handleResourceClick opens the right screen for each kind of resource
 * and download state. It also checks that the intent carries the resource and the "GroupName"
 * passed in. Each case is a tapped resource, the expected activity class and the extra key that
 * must hold it. Before each click, the shadow's queue of started activities is drained, so the
 * next intent read is the one the click produced.
 */
package com.live.screen.locker.wallpaper.applock.home.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;
import com.live.screen.locker.wallpaper.applock.TestLockerApplication;
import com.live.screen.locker.wallpaper.applock.home.HomeActivity;
import com.live.screen.locker.wallpaper.applock.home.WallPaperFileCache;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.home.drag.DragWallDownloadActivity;
import com.live.screen.locker.wallpaper.applock.home.live.LiveWallDownloadActivity;
import com.live.screen.locker.wallpaper.applock.home.live.LiveWallPreviewActivity;
import com.live.screen.locker.wallpaper.applock.home.staticw.StaticPreviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;


import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLockerApplication.class)
public class HomeRoutingTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * A non-null video makes a live resource, and a non-null filter makes a drag resource with a
     * zip URL; otherwise it is static. When downloaded is true, an empty file is created at the
     * cache path and the row is saved as downloaded.
     */
    private static WallPaperResource res(String name, String video, String filter, boolean downloaded,
                                         WallPaperFileCache cache) throws Exception {
        WallPaperResource r = new WallPaperResource();
        r.setContent_name_en(name);
        r.setContent_zip("http://127.0.0.1/" + name + ".jpg");
        r.setContent_video(video);
        r.setFilter_name(filter);
        r.setFilter_resource(filter == null ? null : "http://127.0.0.1/" + name + ".zip");
        if (downloaded) {
            new File(cache.getLocalPath(r)).createNewFile();
            r.setDownloaded(true);
            r.save();
        }
        return r;
    }

    @Test
    public void tappedResourceRoutesByTypeAndDownloadState() throws Exception {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Stays null if no HomeFragment is attached, in which case the first click throws and the
        // test fails.
        HomeFragment home = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                home = (HomeFragment) f;
            }
        }
        WallPaperFileCache cache = new WallPaperFileCache(a);
        // The static case expects its resource under "extra", not "extra_wall". The live cases
        // differ only in download state: not downloaded goes to the download screen, downloaded
        // goes straight to the preview.
        Object[][] cases = {
                {res("LiveA", "http://127.0.0.1/a.mp4", null, false, cache), LiveWallDownloadActivity.class, "extra_wall"},
                {res("LiveB", "http://127.0.0.1/b.mp4", null, true, cache), LiveWallPreviewActivity.class, "extra_wall"},
                {res("DragC", null, "snow", false, cache), DragWallDownloadActivity.class, "extra_wall"},
                {res("StaticD", null, null, true, cache), StaticPreviewActivity.class, "extra"}};
        ShadowActivity shadow = shadowOf(a);
        for (Object[] c : cases) {
            // Drains intents left by setup or by the previous case.
            while (shadow.getNextStartedActivity() != null) {
            }
            WallPaperResource r = (WallPaperResource) c[0];
            home.handleResourceClick("Top Picks", r);
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(((Class<?>) c[1]).getName(), intent.getComponent().getClassName());
            // Compares by name rather than identity, since only the extra's contents matter.
            assertEquals(r.getContent_name_en(),
                    ((WallPaperResource) intent.getSerializableExtra((String) c[2])).getContent_name_en());
            assertEquals("Top Picks", intent.getStringExtra("GroupName"));
        }
    }
}
