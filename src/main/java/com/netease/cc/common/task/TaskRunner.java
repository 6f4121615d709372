package com.netease.cc.common.task;

import com.netease.cc.utils.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs posted tasks one at a time on a single background thread, in the order they were posted.
 */
public class TaskRunner {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("TaskRunner"));

    public static void post(Runnable task) {
        executor.execute(task);
    }
}
