package com.live.screen.locker.wallpaper.applock;

import com.live.screen.locker.wallpaper.applock.application.LockerApplication;

/** The host's main process: Robolectric's /proc does not name the app's process. */
public class TestLockerApplication extends LockerApplication {
    @Override
    protected String readProcessName() {
        return getPackageName();
    }
}
