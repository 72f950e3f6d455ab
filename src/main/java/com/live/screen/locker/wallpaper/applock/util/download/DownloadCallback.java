/*
 * Abstract listener for one download. DownloadManager sets its tag to the task's key, and
 * ResultDispatcher delivers events only while that tag still matches the task.
 */
package com.live.screen.locker.wallpaper.applock.util.download;

public abstract class DownloadCallback {

    /**
     * 任务开始
     */
    public abstract void onStart();

    /**
     * 任务进度，最终会返回任务的完整的大小和完成的大小
     */
    public abstract void onProgress(int size, int totalSize);


    /**
     * 任务失败，也包括异常结束的情况
     */
    public abstract void onFailure(DownloadManager.TaskState taskState);

    /**
     * 任务成功，最终会调用一次
     */
    public abstract void onSuccess();

    private Object tag;


    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
