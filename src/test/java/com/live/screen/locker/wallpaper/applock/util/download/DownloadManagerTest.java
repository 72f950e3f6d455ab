/*
 * Robolectric tests of DownloadManager.startDownloadAndUnzip and ZipUtils.unzip. A zip is
 * downloaded from the local WallServer to a .tmb path, turned into the .zip path and unpacked into
 * a folder. After success the .tmb file is gone and the URL no longer counts as running. The
 * second test shows unpacking finishes without the main looper being idled, and that unzip throws
 * IOException on a zip cut in half. The call takes a boolean, the context, the URL, the temporary
 * path, the zip path and the target folder, plus a callback that may be null.
 */
package com.live.screen.locker.wallpaper.applock.util.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.live.screen.locker.wallpaper.applock.TestLockerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import wallserver.WallServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLockerApplication.class)
public class DownloadManagerTest {

    @Test
    public void zipIsDownloadedRenamedAndUnzipped() throws Exception {
        String url = WallServer.shared().baseUrl() + "files/snow_drag.zip";
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "snow");
        // One-element array so the anonymous callback can set the flag the waiting loop reads.
        final boolean[] done = new boolean[1];
        DownloadManager.getInstance().startDownloadAndUnzip(true, RuntimeEnvironment.getApplication(), url,
                dir + ".tmb", dir + ".zip", dir.getPath(), new DownloadCallback() {
                    public void onStart() {
                    }

                    public void onProgress(int size, int totalSize) {
                    }

                    public void onFailure(DownloadManager.TaskState taskState) {
                    }

                    public void onSuccess() {
                        done[0] = true;
                    }
                });
        // Up to 250 rounds of 20 ms real sleep (about 5 s); each round idles the main looper so
        // callbacks posted there, such as onSuccess, can run.
        for (int i = 0; i < 250 && !done[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done[0]);
        // Both a top-level file and a file in a subfolder of the archive must be unpacked.
        assertTrue(new File(dir, "config.json").isFile());
        assertTrue(new File(dir, "snow/snow.png").isFile());
        // After success the .tmb file no longer exists, and the manager no longer reports the URL
        // as running.
        assertFalse(new File(dir + ".tmb").exists());
        assertFalse(DownloadManager.getInstance().isRunning(url));
    }

    @Test
    public void unzipRunsOffTheMainThreadAndATruncatedZipFails() throws Exception {
        String url = WallServer.shared().baseUrl() + "files/snow_drag.zip";
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "snow2");
        DownloadManager.getInstance().startDownloadAndUnzip(true, RuntimeEnvironment.getApplication(), url,
                dir + ".tmb", dir + ".zip", dir.getPath(), null);
        // The main looper is not idled here, so only work off the main thread can unzip.
        for (int i = 0; i < 250 && !new File(dir, "config.json").isFile(); i++) {
            Thread.sleep(20);
        }
        // The file checked in the loop must be there once the wait ends.
        assertTrue(new File(dir, "config.json").isFile());

        byte[] data = new byte[20000];
        // Random bytes with a fixed seed barely compress, so the deflated entry stays close to
        // 20000 bytes and is the same on every run.
        new Random(1).nextBytes(data);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("a.bin"));
        out.write(data);
        out.close();
        FileOutputStream half = new FileOutputStream(dir + "-bad.zip");
        // Only the first half of the archive is written, which cuts into the entry data and drops
        // the end of the file.
        half.write(zip.toByteArray(), 0, zip.size() / 2);
        half.close();
        try {
            // unzip must throw IOException for the cut archive; fail() is reached only if it
            // returns normally.
            ZipUtils.unzip(dir + "-bad.zip", dir + "-bad");
            fail();
        } catch (IOException expected) {
        }
    }
}
