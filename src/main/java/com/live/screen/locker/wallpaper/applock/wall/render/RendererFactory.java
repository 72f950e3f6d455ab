/*
 * Maps an integer type to a renderer: types 1 to 5 need only a context, type 6 also needs a config
 * supplier, and any other value gives null.
 */
package com.live.screen.locker.wallpaper.applock.wall.render;

import android.content.Context;

import com.live.screen.locker.wallpaper.applock.home.live.LivePreviewConfig;
import com.live.screen.locker.wallpaper.applock.locker.LockerVideoWallpaper;
import com.live.screen.locker.wallpaper.applock.tb.TBRenderer;

public class RendererFactory {
    public static BaseRenderer create(Context context, int type) {
        if (1 == type) {
            return new VideoSourceRenderer(context);
        } else if (2 == type) {
            return new TBRenderer(context);
        } else if (3 == type) {
            return new LockerVideoWallpaper(context);
        } else if (4 == type) {
            return new LivePreviewConfig(context);
        } else if (5 == type) {
            return new ImageRenderer(context);
        }

        // WallRenderer treats null as no renderer and skips every call.
        return null;
    }

    public static BaseRenderer createWithConfig(Context context, int type, BaseRenderer.Supplier config) {
        if (6 == type) {
            return new ParticleRenderer(context, config);
        }
        return null;
    }
}
