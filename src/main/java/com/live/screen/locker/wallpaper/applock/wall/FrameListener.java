/*
 * Render callback told after each frame a renderer finishes drawing.
 */
package com.live.screen.locker.wallpaper.applock.wall;

import com.live.screen.locker.wallpaper.applock.wall.render.RenderListener;

public interface FrameListener extends RenderListener {
    void onFrameDrawn();
}
