/*
 * Plays the video whose path is stored in preferences, at mix 0.5 and volume 0, and pauses it
 * while the screen is off. The constructor registers it for screen on and off events and release
 * unregisters it, so release must be called to stop those callbacks.
 */
package com.live.screen.locker.wallpaper.applock.tb;

import android.content.Context;

import com.live.screen.locker.wallpaper.applock.application.LockerScreenReceiver;
import com.live.screen.locker.wallpaper.applock.util.PrefUtils;
import com.live.screen.locker.wallpaper.applock.wall.render.VideoSourceRenderer;

public class TBRenderer extends VideoSourceRenderer implements LockerScreenReceiver.ScreenStateListener {

    @Override
    protected VideoData createData(Context context) {
        return loadData(context);
    }

    public TBRenderer(Context context) {
        super(context);
        setMix(0.5f);
        setVolume(0);
        LockerScreenReceiver.registerScreenListener(this);
    }

    @Override
    protected VideoData loadData(Context context) {
        // Reads the path saved under this renderer's key; createData delegates here, so both build
        // the same source.
        String localPath = PrefUtils.getString(context,
                "RenderData", "video_tb_key");
        return new VideoData(localPath);
    }

    @Override
    public void release() {
        super.release();
        LockerScreenReceiver.unregisterScreenListener(this);
    }

    @Override
    public void onScreenOn(Context context) {
        setPlaying(true);
    }

    @Override
    public void onScreenOff(Context context) {
        setPlaying(false);
    }
}
