/*
 * Renders the lock screen's video wallpaper from a path stored in the "RenderData" preferences.
 * The video loops, and its sound follows the lock-wall voice setting. Playback starts and stops
 * with the screen on and off events from LockerScreenReceiver. The constructor registers for those
 * events, and release removes that registration.
 */
package com.live.screen.locker.wallpaper.applock.locker;

import android.content.Context;

import com.live.screen.locker.wallpaper.applock.application.LockerScreenReceiver;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.util.PrefUtils;
import com.live.screen.locker.wallpaper.applock.wall.render.VideoSourceRenderer;

public class LockerVideoWallpaper extends VideoSourceRenderer implements LockerScreenReceiver.ScreenStateListener {

    @Override
    protected VideoData createData(Context context) {
        // Delegates to loadData, so both read the same stored path.
        return loadData(context);
    }

    public LockerVideoWallpaper(Context context) {
        super(context);
        LockerScreenReceiver.registerScreenListener(this);
    }

    @Override
    public void release() {
        super.release();
        LockerScreenReceiver.unregisterScreenListener(this);
    }

    @Override
    protected int getSourceType() {
        return 0;
    }

    @Override
    protected boolean isLooping() {
        // The video repeats for as long as the lock screen shows.
        return true;
    }

    @Override
    protected VideoData loadData(Context context) {

        // Reads the path that setVideoPath wrote. Whatever PrefUtils returns when nothing was
        // stored is passed on unchanged.
        return new VideoData(PrefUtils.getString(context, "RenderData", "key_locker_video_path"));
    }

    public static void setVideoPath(Context context, String videoPath) {
        PrefUtils.putString(context, "RenderData", "key_locker_video_path", videoPath);
    }

    public static String getVideoPath(Context context) {
        return PrefUtils.getString(context, "RenderData", "key_locker_video_path");
    }

    @Override
    protected boolean isSoundEnabled() {
        return WallPreferences.isLockWallVoiceOn(context);
    }

    @Override
    public void setSoundEnabled(boolean enable) {
        // The preference is written before the base class applies the change, so isSoundEnabled
        // reports the new value from this point on.
        WallPreferences.setLockWallVoice(context, enable);
        super.setSoundEnabled(enable);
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
