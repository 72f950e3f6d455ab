/*
 * Hosts a translucent OpenGL ES 2.0 surface that draws through a WallRenderer of type 2, which the
 * factory builds as a TBRenderer. Frames are drawn only on request: the renderer gets this view as
 * its listener and calls requestFrame to trigger requestRender.
 */
package com.live.screen.locker.wallpaper.applock.tb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.live.screen.locker.wallpaper.applock.wall.RenderRequester;
import com.live.screen.locker.wallpaper.applock.wall.render.WallRenderer;

public class TBSurfaceView extends GLSurfaceView implements RenderRequester {

    private WallRenderer renderer;

    public TBSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Request an OpenGL ES 2.0 compatible context.
        setEGLContextClientVersion(2);
        // Transparent background.
        setBackgroundColor(Color.TRANSPARENT);
        // Eight bits for each of red, green, blue and alpha for the translucent surface, a 16-bit
        // depth buffer and no stencil.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        renderer = new WallRenderer(getContext(), 2);
        renderer.setRenderListener(this);
        setRenderer(renderer);

        // We want an alpha context for translucent theme.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Render only when a frame is requested.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the delegate before the superclass stops the GL thread; for TBRenderer this
        // unregisters the screen listener.
        if (renderer != null) {
            renderer.onDestroy();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void requestFrame() {
        requestRender();
    }
}
