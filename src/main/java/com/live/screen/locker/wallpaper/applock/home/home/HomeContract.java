/*
 * Declares the callbacks a home screen offers its loader: show data flagged as cache or server,
 * show an error, and supply a context.
 */
package com.live.screen.locker.wallpaper.applock.home.home;

import android.content.Context;

import com.live.screen.locker.wallpaper.applock.home.data.HomeDataItem;

public class HomeContract {

    interface HomeScreenView{
        void showData(HomeDataItem homeData, boolean cache);
        void showError();
        Context getViewContext();
    }
}
