/*
 * Robolectric tests of the ad tasks run through ConfigManager.runTask. The callback records each
 * event as one letter in log: F failed, O opened, C closed, - continue, so a whole run can be
 * checked as one string. InterstitialAd.failLoads is a switch on the ad class used in these tests
 * to make loads fail; tearDown resets it so it cannot leak into later tests. click raises the
 * stored click count before running a ClickAdTask, so each task sees the count that includes its
 * own click.
 */
package com.live.screen.locker.wallpaper.applock.tasks;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;
import com.live.screen.locker.wallpaper.applock.TestLockerApplication;
import com.live.screen.locker.wallpaper.applock.ads.AdCallback;
import com.live.screen.locker.wallpaper.applock.config.AdConfig;
import com.live.screen.locker.wallpaper.applock.config.ConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLockerApplication.class)
public class AdTasksTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final StringBuilder log = new StringBuilder();
    private final AdCallback cb = new AdCallback() {
        @Override public void onFailed(String key, int errorCode) { log.append('F'); }
        @Override public void onOpened() { log.append('O'); }
        @Override public void onClosed() { log.append('C'); }
        @Override public void onContinue() { log.append('-'); }
    };

    @After
    public void tearDown() {
        InterstitialAd.failLoads = false;
    }

    private void click() {
        AdConfig.getInstance().incrementClickTimes(ctx);
        ConfigManager.getInstance().runTask(new ClickAdTask(ctx, cb));
    }

    @Test
    public void clickAdShowsOnConfiguredCountsOnly() {
        // organic user: or_click_ad_time 3, or_click_ad_space 2; the slot reloads after closing
        for (int i = 0; i < 7; i++) click();
        // Traced: clicks 1 and 2 continue, click 3 shows (O then C), clicks 4 and 5 continue,
        // click 6 shows, click 7 continues.
        assertEquals("--OC--OC-", log.toString());
    }

    @Test
    public void clickAdReportsFailureWhenNothingLoaded() {
        InterstitialAd.failLoads = true;
        // init runs after failLoads is set, so the ads it loads fail. The third click then reports
        // F where an open would otherwise come.
        ConfigManager.getInstance().init(ctx);
        for (int i = 0; i < 3; i++) click();
        assertEquals("--F", log.toString());
    }

    @Test
    public void downloadShowTaskShowsWhatTheLoadTaskLoaded() {
        // The load task runs first, so the first show task finds an ad (O then C) and the second
        // reports F.
        ConfigManager.getInstance().runTask(new DownloadAdLoadTask(ctx));
        for (int i = 0; i < 2; i++) {
            AdConfig.getInstance().incrementDownloadTimes(ctx);
            ConfigManager.getInstance().runTask(new DownloadAdShowTask(ctx, cb));
        }
        // every download shows; this slot does not reload after closing
        assertEquals("OCF", log.toString());
    }

    @Test
    public void nullContextContinuesOnceAndStops() {
        // With a null context, each of the three tasks calls onContinue once and nothing else,
        // giving one '-' per task.
        ConfigManager.getInstance().runTask(new ClickAdTask(null, cb));
        ConfigManager.getInstance().runTask(new DownloadAdShowTask(null, cb));
        ConfigManager.getInstance().runTask(new SplashAdTask(null, cb));
        assertEquals("---", log.toString());
    }
}
