/*
 * Holds the package-private callback through which TabRepository delivers its built tab groups.
 */
package com.live.screen.locker.wallpaper.applock.home;

public class TabCallbacks {

    interface OnTabsLoadedListener{
        void onTabsLoaded(TabRepository.TabGroups tabGroups);
    }

}
