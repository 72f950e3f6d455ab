/*
 * Render callback through which a renderer asks its host view for a frame.
 */
package com.live.screen.locker.wallpaper.applock.wall;

import com.live.screen.locker.wallpaper.applock.wall.render.RenderListener;

public interface RenderRequester extends RenderListener {
    void requestFrame();
}
