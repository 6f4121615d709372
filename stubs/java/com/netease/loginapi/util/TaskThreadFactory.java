/*
 * Stand-in for the login SDK's thread factory: numbered background threads.
 */
package com.netease.loginapi.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "BackgroundTask #" + count.getAndIncrement());
    }
}
