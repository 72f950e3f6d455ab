/*
 * Runs a GLSurfaceView.Renderer on its own thread against a SurfaceHolder, using EglHelper for the
 * EGL work. Caller-side methods change flags such as hasSurface, paused, width, height and exited
 * while holding the threadManager monitor, then call notifyAll. renderLoop waits on the same
 * monitor, and on each pass decides whether to take EGL, rebuild the window surface, call
 * onSurfaceCreated and onSurfaceChanged, and draw a frame. surfaceDestroyed blocks until the loop
 * confirms the surface is released, and requestExitAndWait joins the thread.
 */
package com.live.screen.locker.wallpaper.applock.wall.service;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

class GLThread extends Thread {
    private GLSurfaceView.Renderer renderer;
    public SurfaceHolder holder;
    private boolean hasSurface;
    /**
     * Set by the loop once it has let go of a lost surface; surfaceDestroyed waits for it to
     * become true.
     */
    private boolean surfaceReleased;
    /**
     * True while this thread holds the EGL ownership granted by threadManager and has started the
     * helper.
     */
    private boolean eglOwned;
    private EglHelper eglHelper;
    private GLThread owner;
    private GLSurfaceView.EGLConfigChooser configChooser;
    private GLSurfaceView.EGLContextFactory contextFactory;
    private GLSurfaceView.EGLWindowSurfaceFactory windowSurfaceFactory;
    private GLSurfaceView.GLWrapper glWrapper;
    private final GLThreadManager threadManager = new GLThreadManager();
    /**
     * Set by setSize and consumed when a pass snapshots the size, so the renderer is told about
     * the new size.
     */
    private boolean sizeChanged = true;
    private ArrayList<Runnable> eventQueue = new ArrayList<>();
    public boolean exited = false;
    private int width = 0;
    private int height = 0;
    private boolean requestRender;
    /**
     * Starts true so a first frame is drawn even in RENDERMODE_WHEN_DIRTY.
     */
    private boolean renderRequested = true;
    private boolean paused;
    /**
     * Frames are drawn without explicit requests by default.
     */
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

    GLThread(GLSurfaceView.Renderer renderer, GLSurfaceView.EGLConfigChooser configChooser,
             GLSurfaceView.EGLContextFactory contextFactory, GLSurfaceView.EGLWindowSurfaceFactory windowSurfaceFactory,
             GLSurfaceView.GLWrapper glWrapper) {
        this.renderer = renderer;
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.windowSurfaceFactory = windowSurfaceFactory;
        this.glWrapper = glWrapper;
    }

    @Override
    public void run() {
        this.setName("GLThread " + this.getId());

        try {
            renderLoop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs in finally, so exited is set and any thread waiting in surfaceDestroyed is
            // woken even when the loop ends with an exception.
            this.threadManager.threadExited(this);
        }
    }

    private void releaseEglSurface() {
        // The flag is cleared first, so a second call does nothing. Only the surface is destroyed;
        // the context is kept until finish.
        if (this.eglOwned) {
            this.eglOwned = false;
            this.eglHelper.destroySurface();
            this.threadManager.releaseEgl(this);
        }
    }

    private void renderLoop() throws InterruptedException {
        this.eglHelper = new EglHelper(this.configChooser, this.contextFactory, this.windowSurfaceFactory, this.glWrapper);

        // These persist across passes, so each renderer callback runs once per trigger rather than
        // on every frame.
        boolean needSurfaceCreated = true;
        boolean needSurfaceChanged = true;
        GL10 gl10 = null;

        try {
            mainLoop:
            while (true) {
                if (this.shouldExit()) {
                    return;
                }

                boolean rendererInit = false;
                boolean runEvents;
                boolean surfaceChanged;
                int newWidth;
                int newHeight;

                synchronized (this.threadManager) {
                    while (true) {
                        // Pausing drops the window surface and EGL ownership. After onResume, the
                        // acquire branch below starts the helper again, and onSurfaceCreated runs
                        // again.
                        if (paused) {
                            releaseEglSurface();
                        }

                        if (!hasSurface) {
                            // Handshake with surfaceDestroyed: the surface is released once, and
                            // surfaceReleased is published so the waiting caller can return.
                            if (!surfaceReleased) {
                                releaseEglSurface();
                                surfaceReleased = true;
                                threadManager.notifyAll();
                            }
                        } else if (!eglOwned && threadManager.acquireEgl(this)) {
                            eglOwned = true;
                            eglHelper.start();
                            renderRequested = true;
                            rendererInit = true;
                        }

                        if (exited) {
                            return;
                        }

                        // A pass flagged by requestRender runs queued events instead of drawing.
                        if (requestRender) {
                            requestRender = false;
                            runEvents = true;
                            surfaceChanged = false;
                            newWidth = 0;
                            newHeight = 0;
                            break;
                        }

                        // wait until a frame can and should be drawn
                        if (paused || !hasSurface || !eglOwned || width <= 0 || height <= 0
                                || !renderRequested && renderMode != GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
                            threadManager.wait();
                            continue;
                        }

                        // Width, height and sizeChanged are copied under the lock, so the drawing
                        // below, done without the lock, sees one consistent size.
                        surfaceChanged = sizeChanged;
                        newWidth = width;
                        newHeight = height;

                        sizeChanged = false;
                        renderRequested = false;
                        runEvents = false;

                        // A surface that comes back after being released needs a new window
                        // surface, and threads waiting on the monitor are woken.
                        if (hasSurface && surfaceReleased) {
                            surfaceReleased = false;
                            threadManager.notifyAll();
                            surfaceChanged = true;
                        }
                        break;
                    }
                }

                // Events run one at a time until the queue is empty, and then the main loop
                // restarts. An exit request seen between events ends the thread.
                if (runEvents) {
                    Runnable event;
                    do {
                        event = this.dequeueEvent();
                        if (event == null) continue mainLoop;
                        event.run();
                    } while (!this.shouldExit());

                    return;
                }

                // After EGL is started again, both callbacks are due and the window surface is
                // created anew.
                if (rendererInit) {
                    needSurfaceCreated = true;
                    surfaceChanged = true;
                }

                if (surfaceChanged) {
                    // createSurface destroys any previous window surface before making the new one
                    // current.
                    gl10 = (GL10) this.eglHelper.createSurface(holder);
                    needSurfaceChanged = true;
                }

                // The callbacks fire in a fixed order: onSurfaceCreated, then onSurfaceChanged,
                // then onDrawFrame.
                if (needSurfaceCreated) {
                    renderer.onSurfaceCreated(gl10, eglHelper.config);
                    needSurfaceCreated = false;
                }

                if (needSurfaceChanged) {
                    renderer.onSurfaceChanged(gl10, newWidth, newHeight);
                    needSurfaceChanged = false;
                }

                // A zero or negative size skips drawing. After each frame, the 10 ms sleep spaces
                // out the passes in continuous mode.
                if (newWidth > 0 && newHeight > 0) {
                    renderer.onDrawFrame(gl10);
                    eglHelper.swap();

                    Thread.sleep(10);
                }
            }

        } finally {
            // Teardown holds the monitor, so the ownership change and the notify in releaseEgl
            // happen under the same lock as the flags.
            synchronized (this.threadManager) {
                this.releaseEglSurface();
                this.eglHelper.finish();
            }
        }
    }

    private boolean shouldExit() {
        synchronized (this.threadManager) {
            return exited;
        }
    }

    public void setRenderMode(int renderMode) {
        // Only RENDERMODE_WHEN_DIRTY and RENDERMODE_CONTINUOUSLY, the two GLSurfaceView constants,
        // pass this range check.
        if (renderMode < GLSurfaceView.RENDERMODE_WHEN_DIRTY || renderMode > GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            throw new IllegalArgumentException("renderMode");
        }
        synchronized (threadManager) {
            this.renderMode = renderMode;
            // Only continuous mode needs a wake-up, since in that mode the wait condition lets the
            // loop through without a request.
            if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
                threadManager.notifyAll();
            }
        }
    }

    public void requestRedraw() {
        synchronized (threadManager) {
            renderRequested = true;
            threadManager.notifyAll();
        }
    }

    public void setSurface(SurfaceHolder holder) {
        // holder is set outside the lock; the loop reads it in createSurface only after it sees
        // hasSurface.
        this.holder = holder;

        synchronized (this.threadManager) {
            this.hasSurface = true;

            this.threadManager.notifyAll();
        }

    }

    public void surfaceDestroyed() {
        synchronized (this.threadManager) {
            this.hasSurface = false;

            this.threadManager.notifyAll();

            // Blocks the caller until the loop has released the surface. A dead or exited thread
            // also ends the wait, so a stopped thread does not hold the caller. An interrupt is
            // re-asserted on the calling thread.
            while (!this.surfaceReleased && this.isAlive() && !exited) {
                try {
                    this.threadManager.wait();
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }

            }
            return;
        }
    }

    public void onPause() {
        synchronized (this.threadManager) {
            this.paused = true;

            this.threadManager.notifyAll();
        }

    }

    public void onResume() {
        synchronized (this.threadManager) {
            this.paused = false;
            // Resuming requests a frame, so one is drawn even in RENDERMODE_WHEN_DIRTY.
            this.renderRequested = true;

            this.threadManager.notifyAll();
        }

    }

    public void setSize(int width, int height) {
        synchronized (this.threadManager) {
            this.width = width;
            this.height = height;
            // The next pass sees sizeChanged and reports the new size to onSurfaceChanged.
            this.sizeChanged = true;

            this.threadManager.notifyAll();
        }

    }

    public void requestExitAndWait() {
        synchronized (this.threadManager) {
            this.exited = true;
            this.threadManager.notifyAll();
        }

        // The join happens after the lock is released, so the render thread can take the monitor,
        // see exited and finish its teardown.
        try {
            this.join();
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }

    }

    private Runnable dequeueEvent() {
        // Locks the thread object, not threadManager. Events are taken first in, first out, and
        // null means the queue is empty.
        synchronized (this) {
            Runnable r;
            if (eventQueue.size() > 0) {
                r = this.eventQueue.remove(0);
            } else {
                r = null;
            }

            return r;
        }
    }

    /**
     * Tracks EGL ownership in the enclosing GLThread's owner field. Every method is synchronized
     * on the manager, which is also the monitor the thread waits on, and ends by calling
     * notifyAll.
     */
    private class GLThreadManager {
        private GLThreadManager() {
        }

        public synchronized void threadExited(GLThread thread) {
            thread.exited = true;
            // Clearing ownership on exit lets acquireEgl succeed for another thread afterwards.
            if (owner == thread) {
                owner = null;
            }

            this.notifyAll();
        }

        public synchronized boolean acquireEgl(GLThread thread) {
            // Ownership is granted when it is free or already held by the caller, so repeated
            // calls from the owner succeed.
            if (owner != thread && owner != null) {
                return false;
            } else {
                owner = thread;
                this.notifyAll();
                return true;
            }
        }

        public synchronized void releaseEgl(GLThread thread) {
            // A thread that does not own EGL releases nothing, but still wakes the waiters.
            if (owner == thread) {
                owner = null;
            }

            this.notifyAll();
        }
    }
}
