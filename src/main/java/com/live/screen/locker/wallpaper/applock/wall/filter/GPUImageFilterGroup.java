/*
 * Forwards each call to its child filters in list order, skipping null entries. draw hands every
 * child the same texture and buffers, so each one paints over the one before it in a single
 * target. init is overridden to init only the children, so the group never builds a program of its
 * own.
 */
package com.live.screen.locker.wallpaper.applock.wall.filter;

import java.nio.FloatBuffer;
import java.util.List;

/**
 * Draws its filters one after another into the same target, in list order, so later filters
 * paint over earlier ones. Null entries are skipped.
 */
public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters;

    /**
     * The list is stored as given, not copied, so later changes to it show up in every following
     * call.
     */
    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters;
    }

    @Override
    public void init() {
        for (GPUImageFilter filter : filters) {
            if (filter != null) {
                filter.init();
            }
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // super records the size for the group itself before the children receive it.
        super.onOutputSizeChanged(width, height);
        for (GPUImageFilter filter : filters) {
            if (filter != null) {
                filter.onOutputSizeChanged(width, height);
            }
        }
    }

    /**
     * Transform and mix are only passed on to the children; the group keeps no value of its own
     * for either.
     */
    @Override
    public void setTransform(float[] matrix) {
        for (GPUImageFilter filter : filters) {
            if (filter != null) {
                filter.setTransform(matrix);
            }
        }
    }

    @Override
    public void setMix(float mix) {
        for (GPUImageFilter filter : filters) {
            if (filter != null) {
                filter.setMix(mix);
            }
        }
    }

    @Override
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        for (GPUImageFilter filter : filters) {
            if (filter != null) {
                filter.draw(textureId, cubeBuffer, textureBuffer);
            }
        }
    }
}
