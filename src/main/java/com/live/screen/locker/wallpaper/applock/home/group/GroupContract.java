/*
 * Callbacks a group screen gives its presenter: a context for building the API, a sub-group to
 * display, or an error.
 */
package com.live.screen.locker.wallpaper.applock.home.group;

import android.content.Context;

import com.live.screen.locker.wallpaper.applock.home.data.WallResourceSubGroup;

public class GroupContract {

    interface GroupView {

        Context getContext();

        void showGroup(WallResourceSubGroup subGroup, boolean fromCache);

        void showError();
    }

}
