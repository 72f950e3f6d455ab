package com.live.screen.locker.wallpaper.applock.wall.service;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.wall.filter.model.SnowBean;
import com.live.screen.locker.wallpaper.applock.wall.render.BaseRenderer;
import com.live.screen.locker.wallpaper.applock.wall.render.ParticleRenderer;
import com.live.screen.locker.wallpaper.applock.wall.render.WallRenderer;

/**
 * Desk particle wallpaper: the "drag_home_pic_path" picture with the saved particle folder over
 * it and the click effect following touches; launcher scrolling pans the picture. Drawn
 * continuously.
 */
public class ScreenDragPicWallService extends GLWallpaperService {

    @Override
    protected WallRenderer createRenderer() {
        final Context context = getApplicationContext();
        return new WallRenderer(this, 6, new BaseRenderer.Supplier<ParticleRenderer.ParticleConfig>() {
            @Override
            public ParticleRenderer.ParticleConfig get() {
                // Read on every (re)load, so a reload picks up newly applied paths.
                ParticleRenderer.ParticleConfig config = new ParticleRenderer.ParticleConfig(
                        WallPreferences.FilterConfigPreferences.getFilterConfig(context, "drag_home_pic_path"));
                config.setOverlayEnabled(true);
                config.setTrackEnabled(true);
                config.setOverlayPath(WallPreferences.FilterConfigPreferences.getFilterConfigPath(context));
                config.setTrackPath(WallPreferences.FilterConfigPreferences.getClickFilterConfigPath(context));
                config.setOverlayClass(SnowBean.class);
                config.setTrackClass(SnowBean.class);
                return config;
            }
        });
    }

    @Override
    protected int getRenderMode() {
        return GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    }
}
