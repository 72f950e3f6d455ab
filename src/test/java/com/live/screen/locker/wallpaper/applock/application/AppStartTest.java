/*
 * Checks what starting TestLockerApplication in the main process leaves behind: receivers for the
 * screen-off and close-system-dialogs broadcasts, started LockerService and DaemonService, and a
 * preloaded click ad slot.
 */
package com.live.screen.locker.wallpaper.applock.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.live.screen.locker.wallpaper.applock.TestLockerApplication;
import com.live.screen.locker.wallpaper.applock.ads.AdManager;
import com.live.screen.locker.wallpaper.applock.locker.LockerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.telrarex.keepliveproc.service.DaemonService;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLockerApplication.class)
public class AppStartTest {

    @Test
    public void mainProcessRegistersReceiversStartsServicesAndAds() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        // hasReceiverForIntent sees receivers registered at run time on the application, so these
        // checks show that the start-up registration ran.
        assertTrue(shadow.hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertTrue(shadow.hasReceiverForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)));
        List<String> started = new ArrayList<>();
        // Each recorded start is an Intent whose component names the service, so services are
        // compared by class name. Order and repeated starts are not checked.
        for (Intent intent : shadow.getAllStartedServices()) started.add(intent.getComponent().getClassName());
        assertTrue(started.contains(LockerService.class.getName()));
        assertTrue(started.contains(DaemonService.class.getName()));
        // ConfigManager.init built the ad slots and preloaded the click slot
        assertTrue(AdManager.getInstance().isAdLoaded("full_material_click"));
    }
}
