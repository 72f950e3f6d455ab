/*
 * Wraps one DownloadCallback and forwards a task's events to it only while the callback's tag
 * equals the task's key. A callback later re-tagged for another URL therefore stops hearing from
 * this task.
 */
package com.live.screen.locker.wallpaper.applock.util.download;

import android.text.TextUtils;

public class ResultDispatcher {

    /**
     * Becomes null after the first success or failure is delivered, so later events are dropped.
     */
    private DownloadCallback callback;

    public ResultDispatcher(DownloadCallback cb) {
        callback = cb;
    }

    public void onProgress(DownloadManager.TaskState source, int done, int total) {
        // Locks on the class, so every dispatcher shares one lock and deliveries from all tasks
        // run one at a time.
        synchronized (ResultDispatcher.class) {
            // Only deliver to a callback whose tag matches this task's key
            if (callback != null && callback.getTag() instanceof String && TextUtils.equals(source.getKey(), (String) callback.getTag())) {
                callback.onProgress(done, total);
            }
        }
    }

    public void onSuccess(DownloadManager.TaskState source) {
        synchronized (ResultDispatcher.class) {
            if (callback != null && callback.getTag() instanceof String && TextUtils.equals(source.getKey(), (String) callback.getTag())) {
                callback.onSuccess();
                // Cleared so a later failure report for the same task cannot also reach the
                // callback.
                callback = null;
            }
        }
    }

    public void onFailure(DownloadManager.TaskState source) {
        synchronized (ResultDispatcher.class) {
            if (callback != null && callback.getTag() instanceof String && TextUtils.equals(source.getKey(), (String) callback.getTag())) {
                // The callback can read the reason from source.getErrorMessage(), which may be
                // null.
                callback.onFailure(source);
                callback = null;
            }
        }
    }

    public void onStart(DownloadManager.TaskState source) {
        synchronized (ResultDispatcher.class) {
            if (callback != null && callback.getTag() instanceof String && TextUtils.equals(source.getKey(), (String) callback.getTag())) {
                callback.onStart();
            }
        }
    }

}
