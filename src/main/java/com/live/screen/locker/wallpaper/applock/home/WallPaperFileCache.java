/*
 * Maps each wallpaper resource to a file named by its English name inside a hidden "wall" folder
 * under external storage, named after the app package. A resource counts as downloaded only when
 * that file exists and a LitePal row with the same name is marked downloaded. The first
 * construction wipes the folder once, guarded by a preferences flag. Deletions of files and rows
 * run one after another off the main thread through a private serial executor.
 */
package com.live.screen.locker.wallpaper.applock.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.util.download.TaskExecutors;

import java.io.File;
import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.Executor;

import org.litepal.LitePal;

public class WallPaperFileCache {

    private File wallDir;

    private Context appContext;

    private SerialExecutor executor;

    public WallPaperFileCache(Context context) {
        appContext = context.getApplicationContext();
        wallDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "." + context.getPackageName()
                + File.separator + "wall");

        // Runs before mkdirs, so after a wipe the folder is recreated empty.
        clearLegacyFilesOnce(context, wallDir);

        if (!wallDir.exists()) {
            wallDir.mkdirs();
        }
    }

    private void clearLegacyFilesOnce(Context context, File wallDir) {
        SharedPreferences sp = context.getSharedPreferences("sp_loaded", Context.MODE_PRIVATE);
        if (!sp.getBoolean("key_loaded", false)) {
            deleteRecursively(wallDir);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("key_loaded", true);
            // commit is synchronous, so the flag is written before the constructor goes on; later
            // constructions skip the wipe.
            editor.commit();
        }
    }

    /**
     * Deletes depth first: children go before their directory, since File.delete fails on a
     * non-empty directory. If listFiles returns null, the directory is left in place.
     */
    private void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
            return;
        }

        File[] childFiles = file.listFiles();
        if (childFiles != null) {
            for (int i = 0; i < childFiles.length; i++) {
                deleteRecursively(childFiles[i]);
            }
            file.delete();
        }
    }

    public boolean isDownloaded(WallPaperResource resource) {
        boolean isDownload = false;
        if (resource != null) {
            String filename = getFileName(resource);
            if (!TextUtils.isEmpty(filename)) {
                File downloadFile = new File(wallDir.getAbsolutePath() + File.separator + filename);
                // Both the file and a database record are needed; a file present without a
                // matching downloaded row gives false.
                isDownload = downloadFile.exists() && hasDownloadedRecord(resource);
            }
        }
        return isDownload;
    }

    public boolean hasDownloadedRecord(WallPaperResource resource) {
        if (resource == null) {
            return false;
        }

        // Matches by English name alone across every wall type, so a downloaded row of any type
        // with that name is enough.
        List<WallPaperResource> results = LitePal.where("downloaded = ? and content_name_en = ?", "1",resource.getContent_name_en())
                .find(WallPaperResource.class);
        if (results != null && results.size() > 0) {
            return true;
        }
        return false;
    }

    public String getLocalPath(WallPaperResource resource) {
        if (resource != null) {
            String filename = getFileName(resource);
            if (!TextUtils.isEmpty(filename)) {
                return wallDir.getAbsolutePath() + File.separator + filename;
            }
        }
        return null;
    }

    public String getFileName(WallPaperResource resource) {
        if (resource != null) {
            return resource.getContent_name_en();
        }
        return null;
    }


    public void deleteResources(List<WallPaperResource> resources) {
        if (resources == null || resources.size() == 0) {
            return;
        }

        // Created on first use and then reused, so tasks from separate calls also queue one behind
        // another on this instance.
        if (executor == null) {
            executor = new SerialExecutor();
        }

        for (final WallPaperResource resource : resources) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String path = getLocalPath(resource);
                    // Without an English name there is no local file, only the row.
                    if (path != null) {
                        deleteRecursively(new File(path));
                    }
                    resource.delete();
                }
            });
        }
    }

    /**
     * 队列执行任务
     */
    private static class SerialExecutor implements Executor {
        /**
         * Holds the pending wrapped tasks. active is the task handed to the shared executor, or
         * null when idle.
         */
        final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        Runnable active;

        @Override
        public synchronized void execute(final Runnable command) {
            // Wraps each command so that, once it ends, even by throwing, the next queued task is
            // started. This chaining is what keeps the tasks running one at a time.
            tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        command.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });

            // Starts the chain only when idle; otherwise the running task's finally block will
            // reach this one.
            if (active == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            // Polling an empty queue sets active to null, which lets the next execute restart the
            // chain.
            if ((active = tasks.poll()) != null) {
                TaskExecutors.getExecutor().execute(active);
            }
        }
    }

}
