/*
 * Hosts a GL ES 2.0 surface that draws a live wallpaper through a WallRenderer, redrawing only
 * when asked and telling a FrameListener once, after the first few frames. The renderer is created
 * in the constructors and destroyed either on detach (unless auto-release is turned off) or by
 * release(). Once it is destroyed, the renderer field is null and setPaused, setPlayType and
 * setVolume do nothing.
 */
package com.live.screen.locker.wallpaper.applock.home.live;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.live.screen.locker.wallpaper.applock.wall.RenderRequester;
import com.live.screen.locker.wallpaper.applock.wall.render.BaseRenderer;
import com.live.screen.locker.wallpaper.applock.wall.render.VideoSourceRenderer;
import com.live.screen.locker.wallpaper.applock.wall.render.WallRenderer;

public class LiveSurfaceView extends GLSurfaceView implements RenderRequester {

    private WallRenderer renderer;
    private boolean mReleaseWhenDetach = true;
    private FrameListener mListener;
    private int mCallCount = 0;

    public LiveSurfaceView(Context context) {
        super(context);
        init(context);
    }


    public LiveSurfaceView(Context context, AttributeSet set) {
        super(context, set);
        init(context);
    }

    private void init(Context context) {
        setEGLContextClientVersion(2);
        setBackgroundColor(Color.TRANSPARENT);
        // Eight bits per channel including alpha, a 16-bit depth buffer and no stencil; the alpha
        // channel goes with the translucent holder format set below.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        renderer = new WallRenderer(getContext(), 4);
        renderer.setRenderListener(this);
        setRenderer(renderer);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Frames are drawn only when requestRender is called, which happens in requestFrame, the
        // callback this view registers with the renderer.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setAutoReleaseWhenDetached(boolean enable) {
        mReleaseWhenDetach = enable;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mReleaseWhenDetach && null != renderer) {
            renderer.onDestroy();
            renderer = null;
        }
        super.onDetachedFromWindow();
    }

    public void setPlayType(int type) {
        if (null != renderer) {
            BaseRenderer r = renderer.getDelegate();
            if (null != r && r instanceof VideoSourceRenderer) {
                ((VideoSourceRenderer) r).setSourceType(type);
            }
        }
    }

    /**
     * Unlike the detach path, exceptions from onDestroy are caught and printed here; a second call
     * finds the field null and does nothing.
     */
    public void release() {
        if (null != renderer) {
            try {
                renderer.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            renderer = null;
        }
    }

    public void setPaused(boolean isPaused) {
        if(renderer != null){
            renderer.setPlaying(!isPaused);
        }

    }

    @Override
    public void requestFrame() {
        // The counter stops at 6, so it equals 5 on exactly one call and later calls never notify
        // again.
        if (mCallCount <= 5) {
            mCallCount++;
        }

        // the listener is told once, on the fifth frame
        if (mCallCount == 5 && mListener != null) {
            mListener.onFrameReady();
        }
        requestRender();
    }

    public void setListener(FrameListener listener){
        mListener = listener;
    }

    public void setVolume(float volume){
        if(renderer != null && renderer.getDelegate() != null && renderer.getDelegate() instanceof LivePreviewConfig){
            ((LivePreviewConfig)renderer.getDelegate()).setVolume(volume);
        }
    }

    public interface FrameListener {
        void onFrameReady();
    }

}
