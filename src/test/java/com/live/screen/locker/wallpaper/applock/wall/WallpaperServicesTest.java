/*
 * Robolectric tests that build each wallpaper engine, the in-app preview views, the locker
 * activity and bare WallRenderer instances after saving their sources in preferences or cache
 * files. The tests pump them by idling the main looper and calling onDrawFrame by hand. Results
 * are read from RecordingGLES20's recorded draws and texture coordinates and from the shadow
 * MediaPlayer's state and volume, with private fields reached by reflection. Draws are cleared
 * before each test, and after it every engine made through engine() is destroyed and Glide is torn
 * down.
 */
package com.live.screen.locker.wallpaper.applock.wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.TestLockerApplication;
import com.live.screen.locker.wallpaper.applock.application.LockerScreenReceiver;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.home.drag.DragSurfaceView;
import com.live.screen.locker.wallpaper.applock.home.live.LivePreviewConfig;
import com.live.screen.locker.wallpaper.applock.home.live.LiveSurfaceView;
import com.live.screen.locker.wallpaper.applock.locker.LockerActivity;
import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;
import com.live.screen.locker.wallpaper.applock.wall.filter.model.ParticleTrack;
import com.live.screen.locker.wallpaper.applock.wall.render.ImageRenderer;
import com.live.screen.locker.wallpaper.applock.wall.render.ParticleRenderer;
import com.live.screen.locker.wallpaper.applock.wall.render.VideoSourceRenderer;
import com.live.screen.locker.wallpaper.applock.wall.render.WallRenderer;
import com.live.screen.locker.wallpaper.applock.wall.service.GLWallpaperService;
import com.live.screen.locker.wallpaper.applock.wall.service.ScreenDragPicWallService;
import com.live.screen.locker.wallpaper.applock.wall.service.ScreenPicWallService;
import com.live.screen.locker.wallpaper.applock.wall.service.ScreenWallService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLockerApplication.class, shadows = RecordingGLES20.class)
public class WallpaperServicesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Every engine made by engine() is added here so tearDown destroys it even when the test's
     * assertions fail.
     */
    private final List<GLWallpaperService.GLEngine> engines = new ArrayList<>();

    @Before
    public void clear() {
        // The list is static and would otherwise carry counts from earlier tests; texCoords is not
        // reset, so tests read it only after drawing themselves.
        RecordingGLES20.draws.clear();
    }

    @After
    public void tearDown() {
        for (GLWallpaperService.GLEngine e : engines) e.onDestroy();
        // Shuts Glide down so the next test starts with a fresh Glide instance.
        Glide.tearDown();
    }

    private GLWallpaperService.GLEngine engine(Class<? extends GLWallpaperService> service) {
        // setupService creates the service and runs its onCreate; the engine then gets a null
        // SurfaceHolder, since the tests hand it no surface.
        GLWallpaperService.GLEngine e = (GLWallpaperService.GLEngine) Robolectric.setupService(service).onCreateEngine();
        e.onCreate(null);
        engines.add(e);
        return e;
    }

    private String image(String name, int w, int h) throws Exception {
        File f = new File(ctx.getCacheDir(), name);
        // An all-black image of the given size; only its width and height matter to the crop
        // checks.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getPath();
    }

    /** Idles the main looper (Glide answers there) and draws frames until n calls of mode were made. */
    private void drawUntil(WallRenderer r, int mode, int n) throws Exception {
        // Gives up without failing after 300 frames, roughly three seconds with the sleeps, and
        // the caller's assertions catch a shortfall. Idling before each frame applies whatever
        // Glide posted to the main looper to that frame, and the sleep leaves time for background
        // loading.
        for (int i = 0; i < 300 && RecordingGLES20.count(mode) < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            r.onDrawFrame(null);
            Thread.sleep(10);
        }
    }

    private String video(String path) {
        // Registers the path with ShadowMediaPlayer as a 1000 ms clip with no preparation delay,
        // so the renderer's player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return path;
    }

    @Test
    public void videoWallpaperPlaysSavedVideoWithDeskVoiceAndPausesWhenHidden() {
        VideoSourceRenderer.saveVideoSource(ctx, video("/sdcard/desk.mp4"));
        WallPreferences.setDeskWallVoice(ctx, true);
        WallPreferences.setVoiceVolume(ctx, 0.4f);
        GLWallpaperService.GLEngine e = engine(ScreenWallService.class);
        e.onVisibilityChanged(true);
        WallRenderer r = e.getWallController();
        r.onDrawFrame(null); // GL setup and player start run on the first frame
        // Runs the player callbacks posted to the main looper before the volume is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The renderer's own player is reached by reflection, since its volume and state are the
        // observable result.
        MediaPlayer player = ReflectionHelpers.getField(r.getDelegate(), "mediaPlayer");
        assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0);
        // Voice is switched off through the receiver's current desk listener rather than the
        // renderer, and the change must still reach the same player.
        LockerScreenReceiver.currentDeskListener().setVoiceEnabled(false);
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        e.onVisibilityChanged(false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
    }

    @Test
    public void picWallpaperDrawsCroppedBurstAndReloadsThroughDeskListener() throws Exception {
        ImageRenderer.saveImageSource(ctx, image("wide.png", 400, 100));
        GLWallpaperService.GLEngine e = engine(ScreenPicWallService.class);
        assertTrue(e.getWallController().getDelegate() instanceof ImageRenderer);
        e.onVisibilityChanged(true);
        WallRenderer r = e.getWallController();
        drawUntil(r, GLES20.GL_TRIANGLE_STRIP, 15);
        // One more frame after reaching 15 must draw nothing, which shows the burst ends instead
        // of running on.
        r.onDrawFrame(null);
        assertEquals(15, RecordingGLES20.count(GLES20.GL_TRIANGLE_STRIP)); // one burst per showing
        // A 4:1 image is wider than the screen, so only screen/4 of its width is shown, centred,
        // which leaves (1 - screen/4)/2 on the left. For a screen ratio of 0.5 that is (1 -
        // 0.125)/2 = 0.4375.
        float screen = (float) ScreenUtils.getScreenWidth(ctx) / ScreenUtils.getScreenHeight(ctx);
        assertEquals((1 - screen / 4) / 2, RecordingGLES20.texCoords[0], 1e-4);

        e.onVisibilityChanged(false); // the app applies while the desk is hidden
        ImageRenderer.saveImageSource(ctx, image("tall.png", 100, 400));
        // The reload must replace the texture even while the desk is hidden; drawUntil waits for
        // the -1 entry the shadow records for glDeleteTextures.
        LockerScreenReceiver.currentDeskListener().onDeskReady();
        drawUntil(r, -1, 1); // the new texture replaced the old one
        e.onVisibilityChanged(true);
        // 30 is the first burst of 15 plus a second burst started by showing the desk again.
        drawUntil(r, GLES20.GL_TRIANGLE_STRIP, 30);
        assertEquals(0f, RecordingGLES20.texCoords[0], 0); // full width, cropped top and bottom
    }

    private String particles(String dir, int count) throws Exception {
        File d = new File(ctx.getCacheDir(), dir);
        d.mkdirs();
        try (FileWriter w = new FileWriter(new File(d, "config.json"))) {
            // Keys and string values are unquoted, so this relies on a lenient JSON reader; only
            // particleCount varies between calls.
            w.write("{magicName:s,iconName:i,imageName:p.png,width:1,height:1,raw:1,column:1,duration:1000,speedX:0,"
                    + "speedY:0,accSpeedX:0,accSpeedY:0,rotation:0,rotationSpeed:0,auto:false,pointSize:10,particleCount:" + count + "}");
        }
        return d.getPath() + File.separator;
    }

    /** Draws a frame and gives the size of its first particle layer, the touch layer. */
    private static int touchParticlesDrawn(WallRenderer r) {
        // Clearing first makes the first GL_POINTS entry belong to this frame alone; a frame with
        // no points call gives 0.
        RecordingGLES20.draws.clear();
        r.onDrawFrame(null);
        for (int[] d : RecordingGLES20.draws) if (d[0] == GLES20.GL_POINTS) return d[1];
        return 0;
    }

    @Test
    public void dragWallpaperAddsTouchParticlesAndPansWithOffsets() throws Exception {
        // A 2:1 cover, a snow layer of 2 particles and a click config of 0 particles.
        WallPreferences.FilterConfigPreferences.setFilterConfig(ctx, "drag_home_pic_path", image("cover.png", 200, 100));
        WallPreferences.FilterConfigPreferences.setFilterConfigPath(ctx, particles("snow", 2));
        WallPreferences.FilterConfigPreferences.setClickFilterConfigPath(ctx, particles("click", 0));
        GLWallpaperService.GLEngine e = engine(ScreenDragPicWallService.class);
        WallRenderer r = e.getWallController();
        assertTrue(r.getDelegate() instanceof ParticleRenderer);
        // A square surface against a 2:1 cover shows half the width, so a centred crop runs u from
        // 0.25 to 0.75.
        r.onSurfaceChanged(null, 100, 100);
        drawUntil(r, GLES20.GL_TRIANGLE_STRIP, 1);
        assertEquals(0.25f, RecordingGLES20.texCoords[0], 1e-4); // centred crop of a 2:1 cover

        // Touches go through the engine, not the renderer, so the engine's forwarding is covered
        // as well.
        e.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        e.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 75, 50, 0));
        // xOffset 1 with a step of 0.5 asks for the last page, so the half-width window slides to
        // u from 0.5 to 1.
        e.onOffsetsChanged(1f, 0f, 0.5f, 0f, 0, 0);
        assertEquals(4, touchParticlesDrawn(r)); // one for the tap, three for the drag
        assertEquals(0.5f, RecordingGLES20.texCoords[0], 1e-4); // panned to the right edge
        assertEquals(1f, RecordingGLES20.texCoords[2], 1e-4);
    }

    @Test
    public void inAppPreviewsDriveTheSameRenderers() throws Exception {
        LivePreviewConfig.setPreviewKey(ctx, video("/sdcard/preview.mp4"));
        LiveSurfaceView live = new LiveSurfaceView(ctx);
        // The preview view builds its own renderer, which is reached by reflection and driven by
        // hand like an engine's.
        WallRenderer liveRenderer = ReflectionHelpers.getField(live, "renderer");
        liveRenderer.onDrawFrame(null);
        // The volume is set on the view and must reach the player inside the renderer's delegate.
        live.setVolume(0.3f);
        MediaPlayer player = ReflectionHelpers.getField(liveRenderer.getDelegate(), "mediaPlayer");
        assertEquals(0.3f, shadowOf(player).getLeftVolume(), 0);

        WallPreferences.FilterConfigPreferences.setFilterConfig(ctx, "drag_app_pic_path", image("app.png", 100, 100));
        DragSurfaceView drag = new DragSurfaceView(ctx, true, true, false);
        AtomicInteger fired = new AtomicInteger();
        drag.setListener(fired::incrementAndGet);
        // Six strips are drawn and the main looper is idled once more, so the listener call and
        // any repeat have run before the count is checked.
        drawUntil(ReflectionHelpers.getField(drag, "renderer"), GLES20.GL_TRIANGLE_STRIP, 6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fired.get()); // told once, on the fifth drawn frame
    }

    @Test
    public void dragLockScreenHandsItsTouchesToTheDragView() throws Exception {
        WallPreferences.setLockWallType(ctx, "lock_wall_type_drag");
        // The drag lock type plus a lock picture give LockerActivity a drag view whose renderer is
        // read below.
        WallPreferences.FilterConfigPreferences.setFilterConfig(ctx, "drag_lock_pic_path", image("lock.png", 100, 100));
        WallPreferences.FilterConfigPreferences.setClickFilterConfigPath(ctx, particles("click", 0));
        LockerActivity a = Robolectric.buildActivity(LockerActivity.class).setup().get();
        WallRenderer r = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "dragView"), "renderer");
        r.onSurfaceChanged(null, 100, 100);
        drawUntil(r, GLES20.GL_TRIANGLE_STRIP, 1);
        View top = a.findViewById(R.id.locker_top_view);
        // Touches are dispatched to the activity's top view, not the drag view, so 4 touch
        // particles show they were handed on.
        top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 75, 50, 0));
        assertEquals(4, touchParticlesDrawn(r));
    }

    @Test
    public void missingPartsDrawAndCopyWithoutCrashing() {
        new WallRenderer(ctx, 6).onDrawFrame(null); // 6 needs its config: no delegate, nothing drawn
        ParticleTrack track = new ParticleTrack();
        track.addTrack(new ParticleTrack.Track(new PointF(1, 2), new PointF(0, 0), 5));
        // Copying a track with no base magic bean keeps that field null and carries the track
        // points over, here y = 2.
        ParticleTrack copy = track.copy();
        assertNull(copy.getBaseMagicBean());
        assertEquals(2f, copy.getTracks().get(0).mPoint.y, 0);
    }

    @Test
    public void picWallpaperWithoutImageStopsAskingForFrames() throws Exception {
        ImageRenderer.saveImageSource(ctx, new File(ctx.getCacheDir(), "gone.png").getPath());
        // Type 5 with a file that was never written: once the image cannot load, the renderer must
        // stop asking for frames.
        WallRenderer r = new WallRenderer(ctx, 5);
        AtomicInteger refreshes = new AtomicInteger();
        r.setRenderListener((RefreshListener) refreshes::incrementAndGet);
        r.setPlaying(true);
        // Draws until one 100 ms round passes with no new refresh request, for at most 50 rounds;
        // last starts at -1 so the first round always runs.
        for (int i = 0, last = -1; i < 50 && last != refreshes.get(); i++) {
            last = refreshes.get();
            shadowOf(Looper.getMainLooper()).idle();
            r.onDrawFrame(null);
            Thread.sleep(100);
        }
        int asked = refreshes.get();
        // A further 200 ms with no draws must bring no new requests, so the requests have stopped
        // rather than slowed.
        Thread.sleep(200);
        assertEquals(asked, refreshes.get());
    }

    @Test
    public void videoTouchWhilePreparingLeavesThePlayerToStartWhenReady() {
        VideoSourceRenderer.saveVideoSource(ctx, video("/sdcard/touch.mp4"));
        WallRenderer r = new WallRenderer(ctx, 1);
        r.onDrawFrame(null); // prepares the player; it is ready once the main looper runs
        MediaPlayer player = ReflectionHelpers.getField(r.getDelegate(), "mediaPlayer");
        // With EMULATE, a call the player's current state forbids puts it in the error state as a
        // real player would. Reaching STARTED therefore shows the touch made no such call before
        // preparation finished.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The touch comes before the looper runs, so it lands while the player is still preparing.
        r.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }
}
