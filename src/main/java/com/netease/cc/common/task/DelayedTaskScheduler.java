package com.netease.cc.common.task;

/**
 * Schedules a task on the TaskScheduler thread; callers hand longer work on to TaskRunner.
 */
public class DelayedTaskScheduler {

    public static void schedule(Runnable task, long delayMillis) {
        TaskScheduler.postDelayed(task, delayMillis);
    }
}
