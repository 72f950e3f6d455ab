/*
 * Runnable that carries out one registered task on a pool thread. It marks the shared TaskState
 * running, copies the source over HTTP or from the app's assets into a temporary file, and on
 * completion renames that file to the target path and may unzip it. Every result is posted to the
 * main thread and routed through the ResultDispatcher the TaskState holds at delivery time, so a
 * callback attached or cleared by DownloadManager during the run applies to later events.
 */
package com.live.screen.locker.wallpaper.applock.util.download;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class DownloadTask implements Runnable {

    private String targetPath;
    private String tempPath;

    private String url;
    private Context context;
    /**
     * Unzipping happens only when this is true and unzipDir is not empty.
     */
    private boolean shouldUnzip = false;
    private String unzipDir;

    /**
     * Also held in DownloadManager's registry, which is how isRunning, attachCallback and cancel
     * reach this run.
     */
    private DownloadManager.TaskState task;

    /**
     * Plain download: the file ends at targetPath with no unzip.
     */
    public DownloadTask(Context context, DownloadManager.TaskState task, String url, String tempPath, String targetPath) {
        this.task = task;
        this.targetPath = targetPath;
        this.url = url;
        this.tempPath = tempPath;
        this.context = context;
    }

    public DownloadTask(Context context, DownloadManager.TaskState task, String url, String tempPath, String targetPath, boolean shouldUnzip, String unzipDir) {
        this.task = task;
        this.tempPath = tempPath;
        this.targetPath = targetPath;
        this.url = url;
        this.context = context;
        this.shouldUnzip = shouldUnzip;
        this.unzipDir = unzipDir;
    }

    @Override
    public void run() {
        // Clears any message from an earlier run of this state before this run can set a new one.
        task.setErrorMessage(null);

        // Any empty path or URL fails at once without touching the state, which stays at its
        // initial STATE_FAILURE. With no callback attached, nothing is reported.
        if (TextUtils.isEmpty(targetPath)
                || TextUtils.isEmpty(url)
                || TextUtils.isEmpty(tempPath)) {

            if (task != null && task.getCallback() != null) {
                task.setErrorMessage("Task is null or callback is null");
                TaskExecutors.MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        task.getCallback().onFailure(task);
                    }
                });
            }
            return;
        }

        try {
            // Set on the pool thread before the main-thread onStart, so isRunning reports true as
            // soon as the work begins.
            task.setState(DownloadManager.TaskState.STATE_RUNNING);

            // The callback is read on the main thread when the post runs, so it honours an attach
            // or cancel made in between.
            TaskExecutors.MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (task.getCallback() != null) {
                        task.getCallback().onStart(task);
                    }
                }
            });

            FileDownloader downloader = new FileDownloader();

            // Both copy paths block this pool thread until the whole source is written to
            // tempPath.
            if (task.getType() == DownloadManager.TaskState.TYPE_URL) {
                downloader.download(url, tempPath, progressListener);
            } else if (task.getType() == DownloadManager.TaskState.TYPE_ASSETS) {
                downloader.copyFromAssets(context, url, tempPath, progressListener);
            } else {
                // Reached only if setType was given something other than the two known types. The
                // state is left at STATE_RUNNING here.
                TaskExecutors.MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (task.getCallback() != null) {
                            task.setErrorMessage("Source type is error!");
                            task.getCallback().onFailure(task);
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The message is captured now and used as the error text, e.g. "404" when
            // FileDownloader rejects a non-OK HTTP status.
            final String message = e.getMessage();
            TaskExecutors.MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (task.getCallback() != null) {
                        task.setErrorMessage(message);
                        task.getCallback().onFailure(task);
                    }
                }
            });
            // Set on the pool thread, which can happen before the posted onFailure runs.
            task.setState(DownloadManager.TaskState.STATE_FAILURE);
        }

    }

    /**
     * Bridges FileDownloader's progress and completion to the task's dispatcher. Every progress
     * call is posted again to the main thread.
     */
    private FileDownloader.ProgressListener progressListener = new FileDownloader.ProgressListener() {
        @Override
        public void onProgress(final int downloadSize, final int totalSize) {
            // The base listener methods are empty.
            super.onProgress(downloadSize, totalSize);

            TaskExecutors.MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (task.getCallback() != null) {
                        task.getCallback().onProgress(task, downloadSize, totalSize);
                    }
                }
            });

        }

        /**
         * Renames and unzips on the pool, off the main thread; only the result is posted to it.
         */
        @Override
        public void onComplete() {
            super.onComplete();
            // onComplete can be called on the main thread by the asset path, so the file work
            // moves back to the pool.
            TaskExecutors.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
//                           Rename to target path
                        if (!new File(tempPath).renameTo(new File(targetPath))) {
                            // renameTo returns false instead of throwing; this turns that into an
                            // exception so the failure path below runs.
                            throw new IOException("Rename failed: " + targetPath);
                        }
                        // Unzips from targetPath, so it depends on the rename above. ZipUtils
                        // rethrows its IO errors, so they reach the catch below.
                        if (shouldUnzip && !TextUtils.isEmpty(unzipDir))
                            ZipUtils.unzip(targetPath, unzipDir);
                        // Success is reported only after the rename and the optional unzip have
                        // both finished.
                        TaskExecutors.MainThreadExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (task.getCallback() != null) {
                                    task.getCallback().onSuccess(task);
                                }
                                // STATE_SUCCESS is set after onSuccess returns, both on the main
                                // thread.
                                task.setState(DownloadManager.TaskState.STATE_SUCCESS);
                            }
                        });
                    } catch (Exception e1) {
                        // The exception text is not stored, so getErrorMessage gives no reason for
                        // a failed rename or unzip.
                        TaskExecutors.MainThreadExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (task.getCallback() != null) {
                                    task.getCallback().onFailure(task);
                                }
                                task.setState(DownloadManager.TaskState.STATE_FAILURE);
                            }
                        });
                    }


                }
            });
        }


    };

}
