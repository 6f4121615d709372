package com.netease.cc.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    /**
     * The number of the next thread factory, appended to its name prefix
     */
    private static final AtomicInteger poolNumber = new AtomicInteger(1);
    /**
     * The thread number of this thread factory
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    /**
     * The thread group this factory will create Threads in
     */
    private final ThreadGroup group;
    /**
     * The thread name of the new Thread
     */
    private final String namePrefix;


    /**
     * Construct a new thread factory given the name prefix
     *
     * @param namePrefix The String to prefix all Thread names of the factory
     */
    public NamedThreadFactory(String namePrefix) {
        SecurityManager securityManager = System.getSecurityManager();
        this.group = (securityManager != null) ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
        // poolNumber is shared by all factories whatever their prefix: if this is the second
        // factory made and its prefix is "io", its threads are "io-2-thread-1", "io-2-thread-2".
        this.namePrefix = namePrefix + "-" + poolNumber.getAndIncrement() + "-thread-";
    }

    /**
     * Creates a non-daemon Thread with normal priority in the factory's group and names it
     *
     * @param runnable The runnable to run inside the new Thread
     * @return the new Thread
     */
    @SuppressWarnings("NullableProblems")
    @Override
    public Thread newThread(Runnable runnable) {
        // A stack size of 0 means the parameter is ignored.
        Thread thread = new Thread(group, runnable, namePrefix + threadNumber.getAndIncrement(), 0);
        // A new thread inherits daemon status and priority from the thread creating it, so both
        // are reset here.
        if(thread.isDaemon()) {
            thread.setDaemon(false);
        }
        if(thread.getPriority() != Thread.NORM_PRIORITY) {
            thread.setPriority(Thread.NORM_PRIORITY);
        }
        return thread;
    }
}
