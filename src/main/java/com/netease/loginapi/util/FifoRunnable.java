/*
 * Wraps a runnable for BoundedFifoExecutor and, after it finishes or throws, asks that executor to
 * schedule its next queued runnable.
 */
package com.netease.loginapi.util;

class FifoRunnable extends BackgroundTask.BoundedFifoExecutor.WrappedRunnable {
    final BackgroundTask.BoundedFifoExecutor owner;

    FifoRunnable(BackgroundTask.BoundedFifoExecutor owner, Runnable run) {
        owner.super(run);
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            this.getWrapped().run();
        } finally {
            this.owner.scheduleNext();
        }

    }
}
