/*
 * Robolectric tests that drive the drag-wallpaper download and preview screens against the shared
 * local WallServer, then check the started intents, the download cache and the paths saved in
 * FilterConfigPreferences. setUp rebuilds one WallPaperResource before each test, pointing at
 * files on that server. start() hands the resource to a screen as the "extra_wall" extra. After a
 * download click, await() alternates real sleeps with advances of the paused main looper, so the
 * background download can finish and its main-thread callbacks can run. The preview tests first
 * mark the resource as downloaded with a written config.json, so they never touch the network.
 */
package com.live.screen.locker.wallpaper.applock.home.drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.TestLockerApplication;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences.FilterConfigPreferences;
import com.live.screen.locker.wallpaper.applock.home.SuccessActivity;
import com.live.screen.locker.wallpaper.applock.home.WallPaperFileCache;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.wall.service.ScreenDragPicWallService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import wallserver.WallServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLockerApplication.class)
public class DragWallTest {

    /**
     * Rebuilt in setUp for every test, so a test may change its URLs before starting a screen
     * without affecting the other tests.
     */
    private WallPaperResource res;
    private WallPaperFileCache cache;

    @Before
    public void setUp() throws Exception {
        // Grants the storage and camera permissions, and reports overlay drawing as allowed,
        // before any screen is built, so the screens find them already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        // Every resource URL below hangs off the test server's "files/" path, so downloads hit
        // real HTTP responses served inside the test.
        String files = WallServer.shared().baseUrl() + "files/";
        res = new WallPaperResource();
        res.setContent_name_en("Snowfall");
        res.setContent_icon(files + "static_icon.png");
        // The lock-choice test expects this remote URL itself, not a local path, to be stored as
        // drag_lock_pic_path.
        res.setContent_zip(files + "snow_drag/cover.jpg");
        res.setFilter_name("snow");
        // failedDownloadShowsErrorAndLeavesNoRow rewrites this URL to files/missing.zip, which is
        // how it makes the download fail.
        res.setFilter_resource(files + "snow_drag.zip");
        cache = new WallPaperFileCache(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Clears Glide's process-wide instance, so image loads started by one test cannot spill
        // into the next.
        Glide.tearDown();
    }

    private <T extends Activity> T start(Class<T> type) {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked as soon as this returns.
        return Robolectric.buildActivity(type, new Intent().putExtra("extra_wall", res)).setup().get();
    }

    /** Runs the main looper (and its delayed posts) while the download works on its own thread. */
    private static void await(Activity a, String text) throws InterruptedException {
        TextView button = a.findViewById(R.id.downloadButton);
        // The wait is bounded at 200 rounds, about 4 s of real sleep and 40 s of looper time. It
        // stops early when the activity finishes or the button shows the wanted text. It never
        // fails by itself, so a timeout shows up only in the assertions that follow.
        for (int i = 0; i < 200 && !a.isFinishing() && !text.contentEquals(button.getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void downloadUnzipsSavesRowAndPathsThenOpensPreview() throws Exception {
        DragWallDownloadActivity a = start(DragWallDownloadActivity.class);
        a.findViewById(R.id.download_progress).performClick();
        // An empty target text means the loop usually ends when the activity finishes after
        // opening the preview, or when the button label is cleared.
        await(a, "");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DragWallPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(cache.isDownloaded(res));
        String dir = cache.getLocalPath(res);
        // The filter config path is the resource's local directory plus the filter_name subfolder,
        // here "snow".
        assertEquals(dir + "/snow/", FilterConfigPreferences.getFilterConfigPath(a));
        // The click-effect folder must contain spark.png, so the test expects the archive to have
        // been unpacked and not merely saved.
        assertTrue(new File(FilterConfigPreferences.getClickFilterConfigPath(a), "spark.png").isFile());
    }

    @Test
    public void failedDownloadShowsErrorAndLeavesNoRow() throws Exception {
        res.setFilter_resource(res.getFilter_resource().replace("snow_drag", "missing"));
        DragWallDownloadActivity a = start(DragWallDownloadActivity.class);
        a.findViewById(R.id.download_progress).performClick();
        await(a, "error");
        assertEquals("error", ((TextView) a.findViewById(R.id.downloadButton)).getText().toString());
        // hasDownloadedRecord looks at the saved row, so a failed download must not leave a row
        // behind.
        assertFalse(cache.hasDownloadedRecord(res));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void pageOpensWithoutWallpaperAndQuickFocusReturnsKeepOnePreview() throws Exception {
        // Opening the page with no "extra_wall" extra must not throw; the activity is built and
        // dropped.
        Robolectric.buildActivity(DragWallDownloadActivity.class).setup();
        // Creating the directory and saving a downloaded row makes the screen treat the wallpaper
        // as already downloaded.
        new File(cache.getLocalPath(res)).mkdirs();
        res.setDownloaded(true);
        res.save();
        DragWallDownloadActivity a = start(DragWallDownloadActivity.class);
        a.onWindowFocusChanged(true);
        // Keeps the first surface view so the test can check afterwards that it was released.
        DragSurfaceView first = ReflectionHelpers.getField(a, "surfaceView");
        a.onWindowFocusChanged(true); // again before the first one is added
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The replaced view should have no renderer and no parent, and only the newest view should
        // end up attached.
        assertNull(ReflectionHelpers.getField(first, "renderer"));
        assertNull(first.getParent());
        assertNotNull(((DragSurfaceView) ReflectionHelpers.getField(a, "surfaceView")).getParent());
    }

    /**
     * Writes a config.json with particle "snow", click_effect "click" and wall_drag_pic
     * "cover.jpg". The desk test expects the paths dir/cover.jpg and dir/click/ to be built from
     * these keys. Clicking drag_apply is expected to show the desk or lock choice dialog.
     */
    private DragWallPreviewActivity downloadedPreview() throws Exception {
        File dir = new File(cache.getLocalPath(res));
        dir.mkdirs();
        FileWriter w = new FileWriter(new File(dir, "config.json"));
        w.write("{\"particle\":\"snow\",\"click_effect\":\"click\",\"wall_drag_pic\":\"cover.jpg\"}");
        w.close();
        res.setDownloaded(true);
        res.save();
        DragWallPreviewActivity a = start(DragWallPreviewActivity.class);
        a.findViewById(R.id.drag_apply).performClick();
        return a;
    }

    @Test
    public void deskChoiceSavesPathsAndOpensLiveWallpaperPicker() throws Exception {
        DragWallPreviewActivity a = downloadedPreview();
        ShadowDialog.getLatestDialog().findViewById(R.id.use_desk).performClick();
        String dir = cache.getLocalPath(res);
        assertEquals(dir + "/cover.jpg", FilterConfigPreferences.getFilterConfig(a, "drag_home_pic_path"));
        assertEquals(dir + "/click/", FilterConfigPreferences.getClickFilterConfigPath(a));
        // The live wallpaper picker is expected to be started for a result, so it is read from the
        // for-result queue rather than the plain started-activity queue.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(ScreenDragPicWallService.class.getName(), ((ComponentName) picker
                .getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());
    }

    @Test
    public void lockChoiceSetsDragLockTypeAndShowsSuccess() throws Exception {
        DragWallPreviewActivity a = downloadedPreview();
        ShadowDialog.getLatestDialog().findViewById(R.id.use_lock).performClick();
        assertTrue(WallPreferences.isLockDragWall(a));
        assertEquals(res.getContent_zip(), FilterConfigPreferences.getFilterConfig(a, "drag_lock_pic_path"));
        assertEquals(SuccessActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // After starting SuccessActivity, the preview is expected to finish itself.
        assertTrue(a.isFinishing());
    }
}
