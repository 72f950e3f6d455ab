/*
 * Checks that PermissionListActivity lists five permission rows, marks each row's icon selected by
 * its current state, and sends a tap on a row to the app details settings screen. Only the camera
 * is granted before the activity starts.
 */
package com.live.screen.locker.wallpaper.applock.permission;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.TestLockerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLockerApplication.class)
public class PermissionListActivityTest {

    @Test
    public void rowsShowTheirStateAndTapGrants() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionListActivity activity = Robolectric.setupActivity(PermissionListActivity.class);
        // Lets posted work finish so the RecyclerView has bound its rows before its children are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.permission_list);
        assertEquals(5, list.getAdapter().getItemCount());
        // With only the camera granted, the first row's icon is unselected and the second row's
        // icon is selected.
        assertFalse(list.getChildAt(0).findViewById(R.id.set_icon).isSelected());
        assertTrue(list.getChildAt(1).findViewById(R.id.set_icon).isSelected());
        // Tapping the unselected first row opens the system app details settings screen.
        list.getChildAt(0).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }
}
