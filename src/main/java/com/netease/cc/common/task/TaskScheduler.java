package com.netease.cc.common.task;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs tasks after a delay on one shared background HandlerThread, in the order they fall due.
 */
public class TaskScheduler {

    private static final Handler handler = createHandler();

    private static Handler createHandler() {
        HandlerThread thread = new HandlerThread("TaskScheduler");
        thread.start();
        return new Handler(thread.getLooper());
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
