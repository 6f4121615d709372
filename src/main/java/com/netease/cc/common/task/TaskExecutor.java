package com.netease.cc.common.task;

import com.netease.cc.utils.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each task on a background pool thread at once; threads idle for a minute are released.
 */
public class TaskExecutor {

    private static final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory("TaskExecutor"));

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
