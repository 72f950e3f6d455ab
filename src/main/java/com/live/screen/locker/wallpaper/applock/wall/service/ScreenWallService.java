package com.live.screen.locker.wallpaper.applock.wall.service;

import com.live.screen.locker.wallpaper.applock.wall.render.WallRenderer;

/**
 * Desk video wallpaper: plays the video saved by VideoSourceRenderer.saveVideoSource, with sound
 * while the desk voice setting is on. A frame is drawn for each decoded video frame.
 */
public class ScreenWallService extends GLWallpaperService {

    @Override
    protected WallRenderer createRenderer() {
        return new WallRenderer(this, 1);
    }
}
