/*
 * Robolectric tests of the keep-alive side. DaemonProcessApp makes the application believe it runs
 * in the package's :daemon process, where it must skip the locker parts. There DaemonReceiver
 * starts the daemon and assistant services but not LockerService, and DaemonService asks to be
 * sticky. The second test checks that LiveApplication.startDaemonService binds the service when
 * starting it throws the background-start IllegalStateException.
 */
package org.telrarex.keepliveproc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.live.screen.locker.wallpaper.applock.application.LockerApplication;
import com.live.screen.locker.wallpaper.applock.locker.LockerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.telrarex.keepliveproc.service.AssistantService;
import org.telrarex.keepliveproc.service.DaemonReceiver;
import org.telrarex.keepliveproc.service.DaemonService;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = KeepAliveTest.DaemonProcessApp.class)
public class KeepAliveTest {

    public static class DaemonProcessApp extends LockerApplication {
        @Override
        protected String readProcessName() {
            return getPackageName() + ":daemon";
        }
    }

    @Test
    public void daemonProcessRunsOnlyTheKeepAlivePart() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        new DaemonReceiver().onReceive(app, new Intent());
        List<String> started = new ArrayList<>();
        for (Intent intent : shadowOf(app).getAllStartedServices()) started.add(intent.getComponent().getClassName());
        assertFalse(started.contains(LockerService.class.getName()));
        assertTrue(started.contains(DaemonService.class.getName()));
        assertTrue(started.contains(AssistantService.class.getName()));
        // A null intent is what Android passes when it restarts a sticky service, so the call
        // mirrors such a restart.
        assertEquals(Service.START_STICKY, Robolectric.buildService(DaemonService.class).create().get().onStartCommand(null, 0, 1));
    }

    @Test
    public void daemonServiceIsBoundWhenABackgroundStartIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // Counted before the call so only the connection the call adds is checked.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        // The wrapper returns itself as application context so the method's startService reaches
        // the throwing override; bindService still goes to the real application, where Robolectric
        // records it.
        LiveApplication.startDaemonService(new ContextWrapper(app) {
            @Override public Context getApplicationContext() { return this; }
            @Override public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service: app is in background");
            }
        }, DaemonService.class);
        assertEquals(bound + 1, shadowOf(app).getBoundServiceConnections().size());
    }
}
