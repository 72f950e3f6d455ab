package com.live.screen.locker.wallpaper.applock.wall.filter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a particle sprite sheet into a new GL texture.
 */
public class TextureHelper {

    /**
     * imageName is a path inside the APK assets when assets is true, else a file path. Returns 0
     * when the image cannot be read.
     */
    public static int loadTexture(Context context, String imageName, boolean assets) {
        Bitmap bitmap = null;
        if (assets) {
            try (InputStream in = context.getAssets().open(imageName)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            bitmap = BitmapFactory.decodeFile(imageName);
        }
        if (bitmap == null) {
            return 0;
        }
        return OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, true);
    }
}
