package com.live.screen.locker.wallpaper.applock;

import com.live.screen.locker.wallpaper.applock.application.LockerApplication;

import java.io.IOException;

import wallserver.WallServer;

/** The host's main process: Robolectric's /proc does not name the app's process. */
public class TestLockerApplication extends LockerApplication {
    static {
        // Before any app code: Retrofit answers on the main looper only on "Dalvik", and every
        // test talks to the stand-in content server, never the host the code names.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            WallServer.shared();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected String readProcessName() {
        return getPackageName();
    }
}
