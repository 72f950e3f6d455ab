/*
 * Plays a live wallpaper video whose source is read from the "RenderData" preferences, looping it
 * and pausing or resuming it as the screen turns off and on. The static setters store the source
 * key and kind that loadData later reads back, so callers write them before the renderer builds
 * its data. Sound follows the desk-wall voice preference.
 */
package com.live.screen.locker.wallpaper.applock.home.live;

import android.content.Context;

import com.live.screen.locker.wallpaper.applock.application.LockerScreenReceiver;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.util.PrefUtils;
import com.live.screen.locker.wallpaper.applock.wall.render.VideoSourceRenderer;

/**
 * Video Render
 * <p>
 */

public class LivePreviewConfig extends VideoSourceRenderer implements LockerScreenReceiver.ScreenStateListener{

    /**
     * Unregisters after the parent release so this renderer no longer gets screen on/off callbacks
     * once torn down.
     */
    @Override
    public void release() {
        super.release();
        LockerScreenReceiver.unregisterScreenListener(this);
    }

    /**
     * Registers for screen events at construction, so each instance needs a matching release to
     * balance it.
     */
    public LivePreviewConfig(Context context) {
        super(context);
        LockerScreenReceiver.registerScreenListener(this);

    }

    @Override
    protected boolean isLooping() {
        return true;
    }

    @Override
    protected boolean isSoundEnabled() {
        return WallPreferences.isDeskWallVoiceOn(context);
    }

    @Override
    protected int getSourceType() {
        return 0;
    }

    @Override
    protected VideoData loadData(Context context) {
        // Builds the video from three stored values: the key, the kind and the player mode.
        // LiveWallFragment stores the key as either a cached local path with kind 0 or the
        // resource's video field with kind 1.
        VideoData videoData = new VideoData(PrefUtils.getString(context, "RenderData",
                "live_video_preview_key"));
        videoData.setKind(PrefUtils.getInt(context, "RenderData",
                "live_video_preview_type"));
        videoData.setMode(PrefUtils.getInt(context, "RenderData",
                "live_video_player_type"));
        return videoData;
    }
    public static void setPreviewKey(Context context, String value) {
        PrefUtils.putString(context, "RenderData", "live_video_preview_key", value);
    }

    public static void setPreviewType(Context context, int value) {
        PrefUtils.putInt(context, "RenderData", "live_video_preview_type", value);
    }

    @Override
    protected VideoData createData(Context context) {
        return loadData(context);
    }

    @Override
    public void onScreenOn(Context context) {
        this.setPlaying(true);
    }

    @Override
    public void onScreenOff(Context context) {
        this.setPlaying(false);
    }
}
