package com.live.screen.locker.wallpaper.applock.wall.service;

import com.live.screen.locker.wallpaper.applock.wall.render.WallRenderer;

/**
 * Desk picture wallpaper: the image saved by ImageRenderer.saveImageSource, center-cropped. It
 * draws a short burst of frames each time it is shown.
 */
public class ScreenPicWallService extends GLWallpaperService {

    @Override
    protected WallRenderer createRenderer() {
        return new WallRenderer(this, 5);
    }
}
