/*
 * Robolectric tests of the live (video) wallpaper flow against the local WallServer. The download
 * test checks the saved file, the database row with its wall type, and the copy in the app's video
 * proxy cache. The failure test checks that the error state leaves no row, no file and no next
 * screen. The remaining tests cover opening and pausing the preview, pausing the video player, and
 * applying to both desk and lock through the live wallpaper picker. setUp builds one resource with
 * an icon, a large picture and a video URL. download() clicks the download control and then pumps
 * the looper the same way as in the drag tests.
 */
package com.live.screen.locker.wallpaper.applock.home.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.TestLockerApplication;
import com.live.screen.locker.wallpaper.applock.application.LockerApplication;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.home.SuccessActivity;
import com.live.screen.locker.wallpaper.applock.home.WallPaperFileCache;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.wall.render.VideoSourceRenderer;
import com.live.screen.locker.wallpaper.applock.wall.render.WallRenderer;
import com.live.screen.locker.wallpaper.applock.wall.service.ScreenWallService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import wallserver.WallServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLockerApplication.class)
public class LiveWallTest {

    private WallPaperResource res;
    private WallPaperFileCache cache;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        String files = WallServer.shared().baseUrl() + "files/";
        res = new WallPaperResource();
        res.setContent_name_en("Tide");
        res.setContent_icon(files + "live_icon.png");
        // content_zip is the picture that applying to desk and lock must store as the home
        // wallpaper picture.
        res.setContent_zip(files + "live_big.jpg");
        res.setContent_video(files + "live.mp4");
        cache = new WallPaperFileCache(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent().putExtra("extra_wall", res)).setup().get();
    }

    /** Runs the main looper (and the progress ticker) while the download works on its own thread. */
    private static void download(Activity a, String text) throws InterruptedException {
        a.findViewById(R.id.download_progress).performClick();
        TextView button = a.findViewById(R.id.downloadButton);
        // Bounded at 200 rounds of 20 ms sleep and 200 ms of looper time. It ends early when the
        // activity finishes or the button shows the wanted text.
        for (int i = 0; i < 200 && !a.isFinishing() && !text.contentEquals(button.getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void downloadGoesThroughVideoCacheSavesRowThenOpensPreview() throws Exception {
        LiveWallDownloadActivity a = start(LiveWallDownloadActivity.class);
        download(a, "");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LiveWallPreviewActivity.class.getName(), next.getComponent().getClassName());
        // The downloaded copy must be exactly 1815 bytes, which checks that the whole video was
        // saved.
        assertEquals(1815, new File(cache.getLocalPath(res)).length());
        assertTrue(cache.isDownloaded(res));
        // Looks the row up by English name; the download must have tagged it "wall_live".
        List<WallPaperResource> rows = LitePal.where("content_name_en = ?", "Tide").find(WallPaperResource.class);
        assertEquals("wall_live", rows.get(0).getWallType());
        // the origin was fetched once into the cache
        assertTrue(new File(LockerApplication.getProxy(a).getCachedPath(res.getContent_video())).isFile());
    }

    @Test
    public void missingVideoShowsErrorAndLeavesNoRow() throws Exception {
        // Points the video at files/gone.mp4, which the server does not serve.
        res.setContent_video(res.getContent_video().replace("live.mp4", "gone.mp4"));
        LiveWallDownloadActivity a = start(LiveWallDownloadActivity.class);
        download(a, "error");
        assertEquals("error", ((TextView) a.findViewById(R.id.downloadButton)).getText().toString());
        assertFalse(cache.hasDownloadedRecord(res));
        // No partial file may remain at the cache path after the failure.
        assertFalse(new File(cache.getLocalPath(res)).exists());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void pageOpensWithoutWallpaperAndPreviewSurvivesQuickPauseResume() {
        // A page with no "extra_wall" extra must still open.
        Robolectric.buildActivity(LiveWallDownloadActivity.class).setup();
        ActivityController<LiveWallDownloadActivity> c = Robolectric.buildActivity(LiveWallDownloadActivity.class,
                new Intent().putExtra("extra_wall", res)).setup();
        c.get().findViewById(R.id.play_icon).performClick();
        // Pausing, resuming and regaining focus right after play_icon is clicked; after 2 s of
        // looper time a LiveSurfaceView must still be the root's first child.
        c.pause().resume().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(((ViewGroup) c.get().findViewById(R.id.root)).getChildAt(0) instanceof LiveSurfaceView);
    }

    @Test
    public void pausingThePreviewPausesItsVideo() {
        String path = "/sdcard/preview.mp4";
        // Registers fake media for this path with a 1000 ms duration and no preparation delay, so
        // the shadow player can prepare it without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Points the preview at that fake path before the view is built.
        LivePreviewConfig.setPreviewKey(RuntimeEnvironment.getApplication(), path);
        LiveSurfaceView view = new LiveSurfaceView(RuntimeEnvironment.getApplication());
        WallRenderer r = ReflectionHelpers.getField(view, "renderer");
        r.onDrawFrame(null); // the player starts on the first frame
        // Runs the tasks the first frame posted, so the player has started before it is paused.
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = ReflectionHelpers.getField(r.getDelegate(), "mediaPlayer");
        view.setPaused(true);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        view.setPaused(false);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // Releases the view's renderer and player so they do not outlive the test.
        view.release();
    }

    @Test
    public void deskAndLockSavesVideoOpensPickerThenSuccess() throws Exception {
        // An empty file at the cache path plus a saved "wall_live" row makes the preview treat the
        // video as downloaded.
        String path = cache.getLocalPath(res);
        new FileOutputStream(path).close();
        res.setDownloaded(true);
        res.setWallType("wall_live");
        res.save();
        LiveWallPreviewActivity a = start(LiveWallPreviewActivity.class);
        a.findViewById(R.id.live_apply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.use_both).performClick();
        // The video source must be the local file, not the remote URL.
        assertEquals(path, VideoSourceRenderer.loadVideoSource(a));
        assertTrue(WallPreferences.isLockWallResource(a, res));
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.intent.getAction());
        assertEquals(ScreenWallService.class.getName(), ((ComponentName) picker.intent
                .getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());
        // Only after the picker reports RESULT_OK is SuccessActivity expected, along with
        // content_zip as the home wall picture.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, null);
        assertEquals(SuccessActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(res.getContent_zip(), WallPreferences.getHomeWallPic(a));
    }
}
