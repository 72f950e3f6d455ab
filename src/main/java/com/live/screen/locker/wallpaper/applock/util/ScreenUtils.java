/*
 * Reads the display metrics of the context's resources to give screen width and height in pixels,
 * and converts dp to pixels.
 */
package com.live.screen.locker.wallpaper.applock.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp to pixel conversions.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // The 0.5 rounds to nearest for positive dp: 10 dp at density 2.625 is 26.25, plus 0.5 is
        // 26.75, cast to 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
