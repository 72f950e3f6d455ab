/*
 * Keeps one registry of download tasks keyed by the MD5 hex of their URL, and runs each task on
 * the TaskExecutors pool. A start call tags the caller's callback with that key, wraps it in a
 * ResultDispatcher stored on a new TaskState, registers the state, then hands a DownloadTask to
 * the pool. The task reports back through whichever dispatcher the state holds at that moment.
 * Later calls look tasks up by URL to query a task, reattach a callback or detach it.
 */
package com.live.screen.locker.wallpaper.applock.util.download;

import android.content.Context;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager {
    /**
     * Lazily created with double-checked locking on the class object.
     */
    private static DownloadManager instance;

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Key is md5(url). A second start for the same URL replaces the earlier entry, but the earlier
     * DownloadTask keeps its own TaskState, so lookups here reach only the newest one.
     */
    private Map<String, TaskState> tasks = new HashMap<>();

    /**
     * An empty URL returns without creating a task or calling the callback. fromURL picks HTTP
     * download; otherwise url names an asset. The file goes to tempDestPath and is renamed to
     * destPath on completion.
     */
    public void startDownload(boolean fromURL, Context ctx, String url, String tempDestPath, String destPath, final DownloadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The callback's tag must equal the task key, or ResultDispatcher drops every event for
        // it.
        final String md5 = md5(url);
        if (callback != null) {
            callback.setTag(md5);
        }

//        先创建任务
        final TaskState taskState = new TaskState(md5);
        taskState.setCallback(new ResultDispatcher(callback));
        if (fromURL) {
            taskState.setType(TaskState.TYPE_URL);
        } else {
            taskState.setType(TaskState.TYPE_ASSETS);
        }
        // The state is registered before the pool runs it. Its initial state is STATE_FAILURE, so
        // isRunning returns false until the task starts.
        tasks.put(md5, taskState);

//        任务放入线程池
        TaskExecutors.getExecutor().execute(new DownloadTask(ctx.getApplicationContext(), taskState, url, tempDestPath, destPath));
    }

    /**
     * Same as startDownload, except that after the rename the file at destPath is unzipped into
     * targetPath; an empty targetPath skips the unzip.
     */
    public void startDownloadAndUnzip(boolean fromURL, Context ctx, String url, String tempDestPath, String destPath, String targetPath, final DownloadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        final String md5 = md5(url);
        if (callback != null) {
            callback.setTag(md5);
        }

//        先创建任务
        final TaskState taskState = new TaskState(md5);

        taskState.setCallback(new ResultDispatcher(callback));

        if (fromURL) {
            taskState.setType(TaskState.TYPE_URL);
        } else {
            taskState.setType(TaskState.TYPE_ASSETS);
        }

        tasks.put(md5, taskState);

//        任务放入线程池
        TaskExecutors.getExecutor().execute(new DownloadTask(ctx.getApplicationContext(), taskState, url, tempDestPath, destPath, true, targetPath));
    }

    /**
     * True only while the newest task for this URL is in STATE_RUNNING; a task that was never
     * started, has finished or has failed gives false.
     */
    public boolean isRunning(String url) {
        return url != null
                && tasks.get(md5(url)) != null
                && tasks.get(md5(url)).getState() == TaskState.STATE_RUNNING;
    }

    /**
     * Re-tags the callback for this URL and swaps in a new dispatcher, so later events reach it. A
     * callback already attached elsewhere stops getting that other task's events, because its tag
     * no longer matches that key. An unknown URL only sets the tag.
     */
    public void attachCallback(DownloadCallback callback, String url) {
        if (callback == null || TextUtils.isEmpty(url)) {
            return;
        }
        callback.setTag(md5(url));

        TaskState task = tasks.get(md5(url));
        if (task != null) {
            task.setCallback(new ResultDispatcher(callback));
        }
    }

    /**
     * Only detaches the callback so no further events are delivered; the download itself keeps
     * running and still updates its state.
     */
    public void cancel(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        TaskState task = tasks.get(md5(url));
        if (task != null) {
            task.setCallback(null);
        }
    }

    /**
     * Shared between the caller's thread, the pool thread running the task, and main-thread
     * callbacks.
     */
    public static class TaskState {
        public static final int STATE_RUNNING = 19;
        public static final int STATE_FAILURE = 17;
        public static final int STATE_SUCCESS = 18;


        public static final int TYPE_URL = 20;
        public static final int TYPE_ASSETS = 21;

        /**
         * Starts as failure, so a task is not reported running before its DownloadTask sets
         * STATE_RUNNING.
         */
        private int state = STATE_FAILURE;

        private int type = TYPE_URL;

        private ResultDispatcher callback;

        private String key;

        private String errorMessage = null;

        public TaskState(String key) {
            this.key = key;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public ResultDispatcher getCallback() {
            return callback;
        }

        public String getKey() {
            return key;
        }


        public void setCallback(ResultDispatcher callback) {
            this.callback = callback;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }

    /**
     * Returns 32 lowercase hex characters for a 16-byte MD5 digest of the string's bytes in the
     * platform default charset.
     */
    public static String md5(String src) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(src.getBytes());
            result = toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            // Fallback key if MD5 is unavailable: the decimal string hashCode, e.g. "-1234", which
            // is not hex.
            result = String.valueOf(src.hashCode());
        }
        return result;
    }

    //    return hex string
    private static String toHex(byte[] hash) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hash.length; i++) {
            // Masking with 0xff turns a negative byte into 0..255, e.g. -1 becomes 255, which is
            // "ff".
            String hex = Integer.toHexString(0xff & hash[i]);
            // Pads single digits so every byte takes two characters, e.g. 10 gives "a", written as
            // "0a".
            if (hex.length() == 1) sb.append('0');
            sb.append(hex);
        }
        return sb.toString();
    }
}
