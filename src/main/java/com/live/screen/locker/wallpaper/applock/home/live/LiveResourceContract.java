/*
 * Defines the view callbacks that the live-wallpaper presenter drives: a context for networking, a
 * resource list flagged as cached or fresh, and an error.
 */
package com.live.screen.locker.wallpaper.applock.home.live;

import android.content.Context;

import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;

import java.util.List;

public class LiveResourceContract {

    interface LiveResourceView {

        Context getViewContext();

        void showResources(List<WallPaperResource> resources, boolean cache);

        void showError();
    }
}
