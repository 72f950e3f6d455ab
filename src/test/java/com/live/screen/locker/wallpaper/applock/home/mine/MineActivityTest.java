/*
 * Robolectric tests of the downloads screen. Its pager has a tab for each kind of wallpaper, and a
 * delete mode is opened with delete_view, select-all with choose_b and delete with delete_b. The
 * tests check that rows whose files are missing are pruned, that select-all deletes every
 * wallpaper except the one the lock screen uses, even when that one is scrolled off screen, and
 * that selection still works after the activity is recreated. row() saves downloaded rows straight
 * into the database. idle() gives background work real time while advancing the main looper.
 */
package com.live.screen.locker.wallpaper.applock.home.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.TestLockerApplication;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.home.WallPaperFileCache;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.locker.LockerVideoWallpaper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLockerApplication.class)
public class MineActivityTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * Saves the row before creating its file. With file false the row exists with no file, which
     * is the case pruning must remove. The content_zip value doubles as the key stored in
     * drag_lock_pic_path.
     */
    private static WallPaperResource row(WallPaperFileCache cache, String name, String type, boolean file)
            throws Exception {
        WallPaperResource r = new WallPaperResource();
        r.setContent_name_en(name);
        r.setContent_zip("file:///" + name + ".jpg");
        r.setWallType(type);
        r.setDownloaded(true);
        r.save();
        if (file) {
            new File(cache.getLocalPath(r)).createNewFile();
        }
        return r;
    }

    private static void idle() throws InterruptedException {
        // Ten rounds of 20 ms sleep and 100 ms of looper time: about 200 ms real and 1 s virtual.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void listsDownloadsPrunesMissingFilesAndDeletesAllButTheOneInUse() throws Exception {
        WallPaperFileCache cache = new WallPaperFileCache(RuntimeEnvironment.getApplication());
        WallPaperResource used = row(cache, "Used", "wall_drag", true);
        WallPaperResource free = row(cache, "Free", "wall_static", true);
        WallPaperResource gone = row(cache, "Gone", "wall_static", false);
        row(cache, "Aurora", "wall_live", true);
        // The lock screen is set to drag with Used's picture, which marks Used as in use.
        WallPreferences.setLockWallType(RuntimeEnvironment.getApplication(), "lock_wall_type_drag");
        WallPreferences.FilterConfigPreferences.setFilterConfig(RuntimeEnvironment.getApplication(),
                "drag_lock_pic_path", used.getContent_zip());

        MineActivity a = Robolectric.buildActivity(MineActivity.class).setup().get();
        idle();
        ViewPager pager = a.findViewById(R.id.mine_viewpager);
        pager.setCurrentItem(1);
        idle();
        // Stays null if the MineStaticWallFragment is missing, in which case the count assertion
        // throws.
        RecyclerView list = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineStaticWallFragment) {
                list = (RecyclerView) ((ViewGroup) f.getView()).getChildAt(0);
            }
        }
        // Two entries: Used and Free. Gone is pruned because its file is missing, and Aurora, a
        // live row, is not counted here.
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(cache.hasDownloadedRecord(gone));

        a.findViewById(R.id.delete_view).performClick();
        idle();
        a.findViewById(R.id.choose_b).performClick();
        a.findViewById(R.id.delete_b).performClick();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // Free must be gone both from the records and from disk.
        assertFalse(cache.isDownloaded(free) || new File(cache.getLocalPath(free)).exists());
        assertTrue(cache.isDownloaded(used));
    }

    /**
     * Opens delete mode, selects everything on the current tab and deletes it, idling after each
     * stage so the screen can update.
     */
    private static void deleteAll(MineActivity a) throws InterruptedException {
        a.findViewById(R.id.delete_view).performClick();
        idle();
        a.findViewById(R.id.choose_b).performClick();
        a.findViewById(R.id.delete_b).performClick();
        idle();
    }

    @Test
    public void selectAllLeavesOutInUseWallpapersScrolledOffScreen() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        WallPaperFileCache cache = new WallPaperFileCache(ctx);
        WallPaperResource l = null, s = null;
        // Twenty rows of each kind make the lists longer than the screen. The in-use rows are
        // added last, so they sit past the visible part when select-all runs.
        for (int i = 0; i < 20; i++) {
            l = row(cache, "L" + i, "wall_live", true);
            s = row(cache, "S" + i, "wall_static", true);
        }
        WallPaperResource live = row(cache, "Live", "wall_live", true);
        WallPaperResource pic = row(cache, "Pic", "wall_static", true);
        WallPreferences.setLockWallType(ctx, "lock_wall_type_live");
        // The live lock wallpaper points at Live's local file, so Live is in use during the first
        // deleteAll.
        LockerVideoWallpaper.setVideoPath(ctx, cache.getLocalPath(live));
        MineActivity a = Robolectric.buildActivity(MineActivity.class).setup().get();
        idle();
        deleteAll(a);
        assertTrue(cache.isDownloaded(live));
        assertFalse(cache.isDownloaded(l));

        // The lock screen is then switched to Pic before the second tab is cleared, so Pic is the
        // one kept there.
        WallPreferences.setLockWallType(ctx, "lock_wall_type_static");
        WallPreferences.setLockStaticPicPath(ctx, cache.getLocalPath(pic));
        ((ViewPager) a.findViewById(R.id.mine_viewpager)).setCurrentItem(1);
        idle();
        deleteAll(a);
        assertTrue(cache.isDownloaded(pic));
        assertFalse(cache.isDownloaded(s));
    }

    @Test
    public void tabsStillSelectAfterRecreateAndDeselectAllWithNothingSelected() throws Exception {
        WallPaperFileCache cache = new WallPaperFileCache(RuntimeEnvironment.getApplication());
        WallPaperResource free = row(cache, "Free", "wall_live", true);
        ActivityController<MineActivity> c = Robolectric.buildActivity(MineActivity.class).setup();
        idle();
        // Recreating rebuilds the activity and its fragments; the tabs must still respond to
        // selection afterwards.
        c.recreate();
        idle();
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            // Calling deselectAll with nothing selected must be harmless, and the later select-all
            // must still delete Free.
            if (f instanceof Selectable) ((Selectable) f).deselectAll();
        }
        deleteAll(c.get());
        assertFalse(cache.isDownloaded(free));
    }
}
