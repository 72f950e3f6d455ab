/*
 * Render callback a renderer calls to ask its host for a redraw.
 */
package com.live.screen.locker.wallpaper.applock.wall;

import com.live.screen.locker.wallpaper.applock.wall.render.RenderListener;

public interface RefreshListener extends RenderListener{
    void refresh();
}
