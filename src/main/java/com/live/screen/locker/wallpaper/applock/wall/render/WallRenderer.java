package com.live.screen.locker.wallpaper.applock.wall.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Forwards GLSurfaceView callbacks and control calls to the renderer built by the factory. The
 * delegate is null for an unknown type, and all methods then do nothing.
 */
public class WallRenderer implements GLSurfaceView.Renderer {

    private BaseRenderer delegate;

    /**
     * Only types 1 to 5 give a delegate here; type 6 needs the constructor that takes a supplier.
     */
    public WallRenderer(Context context, int type) {
        delegate = RendererFactory.create(context, type);
    }

    /**
     * Only type 6 gives a delegate here, a ParticleRenderer that reads its config from the
     * supplier.
     */
    public WallRenderer(Context context, int type, BaseRenderer.Supplier config) {
        delegate = RendererFactory.createWithConfig(context,type,config);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (delegate != null) {
            delegate.onSurfaceCreated(gl, config);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (delegate != null) {
            delegate.onSurfaceChanged(gl, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (delegate != null) {
            delegate.onDrawFrame(gl);
        }
    }

    /**
     * Calls release on the delegate, which stays set, so later calls still reach it.
     */
    public void onDestroy() {
        if (delegate != null) {
            delegate.release();
        }
    }

    public int getType() {
        if (delegate != null) {
            return delegate.getType();
        }
        // -1 tells callers that no delegate exists.
        return -1;
    }

    public void setPlaying(boolean playing) {
        if (delegate != null) {
            delegate.setPlaying(playing);
        }
    }

    /**
     * The listener must fit the cast the delegate makes: a FrameListener for ParticleRenderer, a
     * RefreshListener for ImageRenderer.
     */
    public void setRenderListener(RenderListener listener) {
        if (delegate != null) {
            delegate.setCallback(listener);
        }
    }

    public void reload() {
        if (delegate != null) {
            delegate.reload();
        }
    }

    /**
     * May be null, as for an unknown type.
     */
    public BaseRenderer getDelegate() {
        return delegate;
    }

    public void onTouchEvent(MotionEvent event) {
        if (delegate != null) {
            delegate.onTouchEvent(event);
        }
    }

    public void onGesture(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        if (delegate != null) {
            delegate.onGesture(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }
    }
}
