/*
 * Empty marker type for renderer callbacks; FrameListener, RefreshListener and RenderRequester
 * extend it.
 */
package com.live.screen.locker.wallpaper.applock.wall.render;

public interface RenderListener {
}
