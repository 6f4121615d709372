/*
 * Runs one task for SerialExecutor and, whether it finishes or throws, tells the executor to start
 * the next queued task.
 */
package com.netease.loginapi.util;

class SerialRunnable implements Runnable {
    final BackgroundTask.SerialExecutor owner;
    final Runnable task;

    SerialRunnable(BackgroundTask.SerialExecutor owner, Runnable run) {
        this.owner = owner;
        this.task = run;
    }

    @Override
    public void run() {
        try {
            this.task.run();
        } finally {
            this.owner.scheduleNext();
        }

    }
}
