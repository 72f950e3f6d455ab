/*
 * Robolectric tests of the static wallpaper flow. The first test downloads a picture from the
 * local WallServer into the wallpaper file cache and the LitePal database, then expects the
 * preview screen to open. The second applies an already cached picture from the preview screen to
 * both desk and lock through the system live-wallpaper picker. setUp grants camera, storage and
 * overlay permissions so the activities find them already held, and builds one WallPaperResource
 * whose icon and image URLs point at the server's files/ folder. start hands that resource to the
 * activity under test as the "extra" intent extra, and Glide is torn down after each test.
 */
package com.live.screen.locker.wallpaper.applock.home.staticw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.live.screen.locker.wallpaper.applock.home.SuccessActivity;
import com.live.screen.locker.wallpaper.applock.home.WallPaperFileCache;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.wall.render.ImageRenderer;
import com.live.screen.locker.wallpaper.applock.wall.service.ScreenPicWallService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import wallserver.WallServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLockerApplication.class)
public class StaticWallTest {

    /**
     * Shared by setUp and both tests; its English name "Dune" is also the key the download test
     * uses to find the saved database row.
     */
    private WallPaperResource res;
    /**
     * Both tests get the image's local file path from this cache through getLocalPath(res), so the
     * file written by the app and the file checked by the test are the same one.
     */
    private WallPaperFileCache cache;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        // Base URL of the in-process test server; both resource URLs below are built on its files/
        // folder.
        String files = WallServer.shared().baseUrl() + "files/";
        res = new WallPaperResource();
        res.setContent_name_en("Dune");
        res.setContent_icon(files + "static_icon.png");
        res.setContent_zip(files + "static.jpg");
        cache = new WallPaperFileCache(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private <T extends Activity> T start(Class<T> type) {
        // setup() drives the activity through create, start and resume, so its views exist and can
        // be clicked as soon as it returns.
        return Robolectric.buildActivity(type, new Intent().putExtra("extra", res)).setup().get();
    }

    @Test
    public void downloadSavesImageAndRowThenOpensPreview() throws Exception {
        // Download screen built with the shared resource; the progress view doubles as the button
        // that starts the download.
        StaticDownloadActivity a = start(StaticDownloadActivity.class);
        a.findViewById(R.id.download_progress).performClick();
        // The download runs off the main thread. Each round sleeps 20 ms of real time for that
        // work and then advances the main looper by 200 ms for posted callbacks. It stops once the
        // activity finishes, or after 200 rounds, which is about 4 s of real sleep.
        for (int i = 0; i < 200 && !a.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // The activity that finished must have started the preview screen as its next activity.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(StaticPreviewActivity.class.getName(), next.getComponent().getClassName());
        // The whole image must be in the cache file: its length has to be exactly 314 bytes.
        assertEquals(314, new File(cache.getLocalPath(res)).length());
        // Besides the file, a database row for "Dune" must be stored with downloaded "1" and wall
        // type "wall_static".
        assertEquals("wall_static", LitePal.where("content_name_en = ? and downloaded = ?", "Dune", "1")
                .find(WallPaperResource.class).get(0).getWallType());
    }

    @Test
    public void deskAndLockSavesImageAndLockPicOpensPickerThenSuccess() throws Exception {
        String path = cache.getLocalPath(res);
        // Creates an empty file at the cache path, so the preview starts with the image already on
        // disk and no download step is involved.
        new FileOutputStream(path).close();
        StaticPreviewActivity a = start(StaticPreviewActivity.class);
        a.findViewById(R.id.set_wall_view).performClick();
        // The set-wallpaper click opens a choice dialog; "use both" applies the picture to the
        // desk and the lock screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.use_both).performClick();
        // The image renderer source and the lock-wallpaper flag are both already set when the
        // click returns, before the picker result arrives.
        assertEquals(path, ImageRenderer.getImageSource(a));
        assertTrue(WallPreferences.isLockWallResource(a, res));
        // Applying the desk side asks the system live-wallpaper picker for a result, naming
        // ScreenPicWallService as the component to preview.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.intent.getAction());
        assertEquals(ScreenPicWallService.class.getName(), ((ComponentName) picker.intent
                .getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());
        // Simulates the user confirming the picker. RESULT_OK leads to SuccessActivity.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, null);
        Intent success = shadowOf(a).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), success.getComponent().getClassName());
        // The default passed here is true, so this passes only if the activity put wall_live false
        // into the intent explicitly.
        assertFalse(success.getBooleanExtra("wall_live", true));
        assertEquals(path, WallPreferences.getLockerWallPic(a));
    }
}
