/*
 * Base for the jobs that show an ad: it keeps the Context given at construction for execute to
 * use.
 */
package com.live.screen.locker.wallpaper.applock.tasks;

import android.content.Context;

/**
 * 广告执行任务
 */

public abstract class AdJob {
    protected Context context;

    public AdJob(Context context) {
        this.context = context;
    }

    public abstract void execute();
}
