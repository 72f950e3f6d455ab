package com.live.screen.locker.wallpaper.applock.wall.filter.util;

/**
 * Texture coordinates for GPUImageFilter.CUBE, taken from GPUImage.
 */
public class TextureRotationUtil {

    /**
     * Vertically flipped, so a bitmap uploaded top row first shows upright.
     */
    public static final float[] TEXTURE_NO_ROTATION =
            jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil.TEXTURE_NO_ROTATION;
}
