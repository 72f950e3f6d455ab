/*
 * Base for live wallpapers in which each engine owns a WallRenderer and a GLThread built with GLES
 * 2 EGL factories. The engine passes surface lifecycle, visibility, touches and launcher offsets
 * on to them. The renderer calls back through the engine to request redraws. LockerScreenReceiver
 * reaches the engine as the desk listener to reload the source, or to turn playing and sound on or
 * off. Subclasses supply the renderer and may switch to continuous rendering.
 */
package com.live.screen.locker.wallpaper.applock.wall.service;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.live.screen.locker.wallpaper.applock.application.LockerScreenReceiver;
import com.live.screen.locker.wallpaper.applock.wall.FrameListener;
import com.live.screen.locker.wallpaper.applock.wall.RefreshListener;
import com.live.screen.locker.wallpaper.applock.wall.RenderRequester;
import com.live.screen.locker.wallpaper.applock.wall.render.BaseRenderer;
import com.live.screen.locker.wallpaper.applock.wall.render.VideoSourceRenderer;
import com.live.screen.locker.wallpaper.applock.wall.render.WallRenderer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Live wallpaper whose engine draws a WallRenderer on its own GLThread (GLES 2). A subclass
 * names the renderer and whether frames are drawn continuously or on request.
 */
public abstract class GLWallpaperService extends WallpaperService {

    /**
     * Called on the main thread when an engine is created.
     */
    protected abstract WallRenderer createRenderer();

    /**
     * GLSurfaceView.RENDERMODE_WHEN_DIRTY: the renderer asks for each frame.
     */
    protected int getRenderMode() {
        // In this mode a frame is drawn only after requestRedraw, which requestFrame, refresh,
        // onDeskReady and onOffsetsChanged call.
        return GLSurfaceView.RENDERMODE_WHEN_DIRTY;
    }

    @Override
    public Engine onCreateEngine() {
        // Each engine gets its own renderer and GL thread.
        return new GLEngine();
    }

    /**
     * Visible: GL thread resumed and renderer playing; hidden: the reverse. Touches go to the
     * renderer, launcher scrolling to onGesture(xOffset, yOffset, xStep, yStep, xPixels, yPixels).
     * The engine is the desk listener while it is the last one created or shown, so the app can
     * reload it, switch it and its sound.
     */
    public class GLEngine extends Engine implements RenderRequester, RefreshListener, FrameListener,
            LockerScreenReceiver.WallRenderListener {

        private WallRenderer renderer;
        private GLThread glThread;
        /**
         * Mirrors the last onVisibilityChanged, so onDeskReady and setWallEnabled start playing
         * only while the wallpaper is shown.
         */
        private boolean visible;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
            renderer = createRenderer();
            // The renderer reports back through this engine, whose callbacks turn its requests
            // into requestRedraw on the GL thread.
            renderer.setRenderListener(this);
            glThread = new GLThread(renderer, new ConfigChooser(), new ContextFactory(), new WindowSurfaceFactory(), null);
            // Set before start, so the thread follows the subclass's choice from its first frame.
            glThread.setRenderMode(getRenderMode());
            glThread.start();
            LockerScreenReceiver.registerDeskListener(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Unregistered only while still current, so destroying an older engine does not unhook
            // a newer one.
            if (LockerScreenReceiver.currentDeskListener() == this) {
                LockerScreenReceiver.registerDeskListener(null);
            }
            // The GL thread is stopped and joined before the renderer is destroyed, so no frame is
            // drawn with a released renderer.
            glThread.requestExitAndWait();
            renderer.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            this.visible = visible;
            // On show the thread resumes before playing starts; on hide playing stops before the
            // thread pauses.
            if (visible) {
                LockerScreenReceiver.registerDeskListener(this);
                glThread.onResume();
                renderer.setPlaying(true);
            } else {
                renderer.setPlaying(false);
                glThread.onPause();
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            glThread.setSurface(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            glThread.setSize(width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Called before super so the GL thread is told while the surface is still valid.
            glThread.surfaceDestroyed();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // The system delivers these only because onCreate enabled touch events.
            renderer.onTouchEvent(event);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            // With five launcher pages, xOffset runs from 0 to 1 in steps of 0.25 (xOffsetStep).
            renderer.onGesture(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            // A redraw is requested so the pan shows even in RENDERMODE_WHEN_DIRTY.
            glThread.requestRedraw();
        }

        @Override
        public void requestFrame() {
            glThread.requestRedraw();
        }

        @Override
        public void refresh() {
            glThread.requestRedraw();
        }

        @Override
        public void onFrameDrawn() {
        }

        /**
         * The saved source changed: the renderer reads it again and, when shown, plays it.
         */
        @Override
        public void onDeskReady() {
            // The reload comes first, so the redraw requested below shows the new source.
            renderer.reload();
            if (visible) {
                renderer.setPlaying(true);
            }
            glThread.requestRedraw();
        }

        @Override
        public void setWallEnabled(boolean enable) {
            // A wall switched on while hidden stays paused until onVisibilityChanged starts it.
            renderer.setPlaying(enable && visible);
        }

        @Override
        public void setVoiceEnabled(boolean enable) {
            // Sound applies only when the delegate is a VideoSourceRenderer; for any other
            // delegate the call does nothing.
            BaseRenderer delegate = renderer.getDelegate();
            if (delegate instanceof VideoSourceRenderer) {
                ((VideoSourceRenderer) delegate).setSoundEnabled(enable);
            }
        }

        @Override
        public WallRenderer getWallController() {
            return renderer;
        }
    }

    /**
     * RGB 888 with a 16-bit depth buffer, renderable by GLES 2.
     */
    static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] attributes = {
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // With the array size capped at 1, the first config EGL ranks as matching is used; a
            // failed call or no match throws instead of returning null.
            if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] <= 0) {
                throw new IllegalArgumentException("no GLES 2 config");
            }
            return configs[0];
        }
    }

    static class ContextFactory implements GLSurfaceView.EGLContextFactory {
        private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            // Client version 2 asks for a GLES 2 context, matching the ES 2 shaders.
            int[] attributes = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
            // EGL_NO_CONTEXT shares nothing with another context, so textures exist only in this
            // engine's context.
            return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attributes);
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    static class WindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {
        @Override
        public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
            try {
                // The null attribute list gives default window surface attributes.
                return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
            } catch (IllegalArgumentException e) {
                // The surface can be gone already while the wallpaper is being torn down.
                Log.e("GLWallpaperService", "eglCreateWindowSurface", e);
                // A failure is returned as a null surface instead of an exception.
                return null;
            }
        }

        @Override
        public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
            egl.eglDestroySurface(display, surface);
        }
    }
}
