/*
 * Supplies two lazily created executors for the download code: a fixed thread pool for blocking
 * file and network work, and a main-thread executor for callbacks.
 */
package com.live.screen.locker.wallpaper.applock.util.download;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutors {
    private static ExecutorService pool;

    public static Executor getExecutor() {
        if (pool == null) {
            synchronized (TaskExecutors.class) {
                if (pool == null) {
                    // One thread per available processor, e.g. eight threads on eight cores; two
                    // if the count is not positive. Jobs beyond that queue up.
                    pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() > 0 ? Runtime.getRuntime().availableProcessors() : 2);
                }
            }
        }
        return pool;
    }


    /**
     * Lets main-thread delivery be written as an Executor call.
     */
    public static class MainThreadExecutor implements Executor {
        private static MainThreadExecutor instance;

        private MainThreadExecutor() {
//        Main thread task executors
        }

        public static MainThreadExecutor getInstance() {
            if (instance == null) {
                synchronized (MainThreadExecutor.class) {
                    if (instance == null) {
                        instance = new MainThreadExecutor();
                    }
                }
            }
            return instance;
        }

        /**
         * Bound to the main looper however the instance is created, so posted work always runs on
         * the main thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());


        @Override
        public void execute(Runnable runnable) {
            // Posts and returns at once; runnables run later on the main thread in the order they
            // were posted.
            mainHandler.post(runnable);
        }
    }

}
