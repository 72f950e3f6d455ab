package com.live.screen.locker.wallpaper.applock.wall.filter.util;

/**
 * GPUImage's OpenGlUtils under the app's package: loadTexture(Bitmap, int, boolean) uploads into
 * the given texture or, for NO_TEXTURE (-1), a new one; loadProgram returns 0 on failure.
 */
public class OpenGlUtils extends jp.co.cyberagent.android.gpuimage.util.OpenGlUtils {
}
