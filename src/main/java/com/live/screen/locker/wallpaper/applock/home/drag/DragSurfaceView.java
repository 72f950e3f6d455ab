/*
 * Shows a translucent OpenGL ES 2.0 surface drawn continuously by a WallRenderer whose particle
 * settings are read from WallPreferences. init builds the renderer and registers this view as its
 * frame listener. onFrameDrawn moves to the main thread to count frames and tell a
 * FrameReadyListener when the fifth one is reached. Every touch goes to the renderer. Detaching or
 * release() destroys the renderer and clears it, after which touches are still consumed but go
 * nowhere.
 */
package com.live.screen.locker.wallpaper.applock.home.drag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.util.download.TaskExecutors;
import com.live.screen.locker.wallpaper.applock.wall.FrameListener;
import com.live.screen.locker.wallpaper.applock.wall.render.BaseRenderer;
import com.live.screen.locker.wallpaper.applock.wall.render.ParticleRenderer;
import com.live.screen.locker.wallpaper.applock.wall.render.WallRenderer;
import com.live.screen.locker.wallpaper.applock.wall.filter.model.SnowBean;

public class DragSurfaceView extends GLSurfaceView implements FrameListener {

    /**
     * Called at most once per view, after the fifth drawn frame, on the main thread.
     */
    public interface FrameReadyListener {
        void onFrameReady();
    }

    private FrameReadyListener listener;
    private WallRenderer renderer;
    /**
     * Counts up to 6 and is never reset, so a view reports readiness at most once in its life.
     */
    private int frameCount = 0;

    public DragSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, false, false, false);
    }

    public DragSurfaceView(Context context, boolean filterEnabled, boolean clickFilterEnabled, boolean lockScreen) {
        super(context);
        init(context, filterEnabled, clickFilterEnabled, lockScreen);
    }

    private void init(final Context context, final boolean filterEnabled, final boolean clickFilterEnabled, final boolean lockScreen) {
        // GLSurfaceView requires the client version and config chooser to be set before
        // setRenderer and throws if they come afterwards, which is why these calls come first.
        setEGLContextClientVersion(2);
        setBackgroundColor(Color.TRANSPARENT);
        // Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
        // stencil; the alpha bits, the translucent holder format and the transparent background
        // together let content behind the view show through.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        // The supplier reads the preferences again on each get call, so a later call picks up
        // changed settings; the constructor's three flags are captured as finals.
        renderer = new WallRenderer(getContext(), 6, new BaseRenderer.Supplier() {

            @Override
            public Object get() {
                return buildEffect();
            }

            public ParticleRenderer.ParticleConfig buildEffect() {

                ParticleRenderer.ParticleConfig config;
                // lockScreen picks which stored picture configuration is used; the XML constructor
                // passes false for all three flags, so that path always uses the app key with both
                // effect layers off.
                if (lockScreen) {
                    config = new ParticleRenderer.ParticleConfig(WallPreferences.FilterConfigPreferences.getFilterConfig(getContext(), "drag_lock_pic_path"));

                } else {
                    config = new ParticleRenderer.ParticleConfig(WallPreferences.FilterConfigPreferences.getFilterConfig(getContext(), "drag_app_pic_path"));
                }

                // clickFilterEnabled switches the touch-track layer and filterEnabled the overlay
                // layer; each layer gets its own stored path, and both name SnowBean as their
                // class.
                config.setTrackEnabled(clickFilterEnabled);
                config.setOverlayEnabled(filterEnabled);
                config.setOverlayPath(WallPreferences.FilterConfigPreferences.getFilterConfigPath(getContext()));
                config.setTrackPath(WallPreferences.FilterConfigPreferences.getClickFilterConfigPath(getContext()));
                config.setOverlayClass(SnowBean.class);
                config.setTrackClass(SnowBean.class);

                return config;
            }
        });
        renderer.setRenderListener(this);
        // setRenderMode only works after setRenderer, so it stays below it; continuous mode draws
        // without requestRender calls, which lets the frame count advance on its own.
        setRenderer(renderer);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the field after destroying means a later release() or touch finds null and does
        // nothing more to the renderer.
        if (renderer != null) {
            renderer.onDestroy();
            renderer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches feed the click-effect layer, as the desk engine's do.
        if (renderer != null) {
            renderer.onTouchEvent(event);
        }
        // Returning true claims the whole gesture, so the view keeps receiving MOVE and UP after
        // DOWN even once the renderer is gone.
        return true;
    }

    /**
     * Same teardown as on detach; the null check means calling both destroys the renderer only
     * once.
     */
    public void release() {
        if (renderer != null) {
            renderer.onDestroy();
            renderer = null;
        }
    }

    @Override
    public void onFrameDrawn() {
        // Work is moved onto the main thread, so frameCount and listener are only touched from one
        // thread.
        TaskExecutors.MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // the listener fires once, when the count first reaches 5
                if (frameCount <= 5) {
                    // The increment stops once frameCount reaches 6. Under continuous rendering it
                    // therefore never overflows, and the equality check below is true for only one
                    // frame.
                    frameCount++;
                }
                if (frameCount == 5 && listener != null) {
                    listener.onFrameReady();
                }
            }
        });
    }

    /**
     * Can be set before or after frames start; if it is set after the fifth frame has been
     * handled, it is never called.
     */
    public void setListener(FrameReadyListener listener) {
        this.listener = listener;
    }
}
