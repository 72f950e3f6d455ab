/*
 * Manages one EGL lifecycle for a render thread through the GLSurfaceView factory interfaces,
 * which decide the config, the context and the window surface. start sets up the display, config
 * and context; createSurface then binds a window surface and hands back the GL object for drawing;
 * swap presents each frame; destroySurface and finish tear things down in reverse. The display,
 * config, context and surface are shared state across these calls, so createSurface needs start to
 * have run first, and finish releases what start built.
 */
package com.live.screen.locker.wallpaper.applock.wall.service;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

class EglHelper {
    private EGL10 egl;
    private EGLDisplay display;
    private EGLSurface surface;
    /**
     * Read directly by GLThread, which passes it to the renderer's onSurfaceCreated.
     */
    EGLConfig config;
    private EGLContext context;
    private GLSurfaceView.EGLConfigChooser configChooser;
    private GLSurfaceView.EGLContextFactory contextFactory;
    private GLSurfaceView.EGLWindowSurfaceFactory windowSurfaceFactory;
    private GLSurfaceView.GLWrapper glWrapper;

    public EglHelper(GLSurfaceView.EGLConfigChooser configChooser, GLSurfaceView.EGLContextFactory contextFactory,
                     GLSurfaceView.EGLWindowSurfaceFactory windowSurfaceFactory, GLSurfaceView.GLWrapper glWrapper) {
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.windowSurfaceFactory = windowSurfaceFactory;
        this.glWrapper = glWrapper;
    }

    /**
     * Each piece is created only while still null, so calling start again reuses the display,
     * config and context; after finish all three are made anew. createSurface afterwards starts
     * with no surface reference.
     */
    public void start() {
        if (this.egl == null) {
            this.egl = (EGL10) EGLContext.getEGL();
        }
        if (this.display == null) {
            this.display = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        }
        if (this.config == null) {
            // The version array receives the EGL major and minor numbers. Initialization runs only
            // when no config exists, which is on the first start and after finish.
            int[] version = new int[2];
            this.egl.eglInitialize(this.display, version);
            this.config = this.configChooser.chooseConfig(this.egl, this.display);
        }
        if (this.context == null) {
            this.context = this.contextFactory.createContext(this.egl, this.display, this.config);
            // A factory may signal failure with either null or EGL_NO_CONTEXT, so both are checked
            // before the context is kept.
            if (this.context == null || this.context == EGL10.EGL_NO_CONTEXT) {
                throw new RuntimeException("createContext failed");
            }
        }
        this.surface = null;
    }

    public GL createSurface(SurfaceHolder holder) {
        // The old surface is unbound from the context before it is destroyed, so the context is
        // never left current on a destroyed surface.
        if (this.surface != null && this.surface != EGL10.EGL_NO_SURFACE) {
            this.egl.eglMakeCurrent(this.display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            this.windowSurfaceFactory.destroySurface(this.egl, this.display, this.surface);
        }
        this.surface = this.windowSurfaceFactory.createWindowSurface(this.egl, this.display, this.config, holder);
        // Failures here and in eglMakeCurrent are only logged; the method still returns the
        // context's GL object.
        if (this.surface == null || this.surface == EGL10.EGL_NO_SURFACE) {
            Log.e("GLWallpaperServive", "createWindowSurface failed");
        }
        if (!this.egl.eglMakeCurrent(this.display, this.surface, this.surface, this.context)) {
            Log.e("GLWallpaperServive", "eglMakeCurrent failed");
        }
        GL gl = this.context.getGL();
        // With a wrapper set, callers receive the wrapped GL instead of the raw one.
        if (this.glWrapper != null) {
            gl = this.glWrapper.wrap(gl);
        }
        return gl;
    }

    public boolean swap() {
        this.egl.eglSwapBuffers(this.display, this.surface);
        // Only a lost context yields false; any other error reported after the swap still counts
        // as success.
        return this.egl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
    }

    public void destroySurface() {
        if (this.surface != null && this.surface != EGL10.EGL_NO_SURFACE) {
            this.egl.eglMakeCurrent(this.display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            this.windowSurfaceFactory.destroySurface(this.egl, this.display, this.surface);
            this.surface = null;
        }
    }

    public void finish() {
        if (this.context != null) {
            // The context is destroyed while its display is still initialized, before eglTerminate
            // runs.
            this.contextFactory.destroyContext(this.egl, this.display, this.context);
            this.context = null;
        }
        if (this.display != null) {
            this.egl.eglTerminate(this.display);

            this.display = null;
            // A config belongs to the terminated display; clearing it makes start initialize again.
            this.config = null;
        }
    }
}
