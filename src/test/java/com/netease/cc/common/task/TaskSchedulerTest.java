/*
 * Checks when and in what order the app's schedulers run work. The first test queues delayed tasks
 * on DelayedTaskScheduler and TaskScheduler, then moves the clock of the TaskScheduler thread's
 * Robolectric looper forward step by step and checks which tasks have run. The second test posts
 * 20 tasks plus an end marker to TaskRunner and checks that they ran one at a time, in posting
 * order. ran is synchronized because tasks run off the test thread.
 */
package com.netease.cc.common.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {

    private final List<String> ran = Collections.synchronizedList(new ArrayList<String>());

    private Runnable record(final String name) {
        return new Runnable() {
            @Override
            public void run() {
                ran.add(name);
            }
        };
    }

    /**
     * Finds the looper by its thread name; the 5000 ms task from DelayedTaskScheduler is expected
     * to run when this same looper is advanced.
     */
    private static ShadowLooper schedulerLooper() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("TaskScheduler".equals(looper.getThread().getName())) {
                return shadowOf(looper);
            }
        }
        throw new AssertionError("no TaskScheduler thread");
    }

    @Test
    public void delayedTasksRunWhenTheirDelayHasPassedAndNotBefore() {
        DelayedTaskScheduler.schedule(record("reconnect"), 5000);
        TaskScheduler.postDelayed(record("retry"), 3000);
        TaskScheduler.postDelayed(record("retry again"), 3000);
        ShadowLooper looper = schedulerLooper();

        // After 2999 ms no task is due yet.
        looper.idleFor(Duration.ofMillis(2999));
        assertEquals(Collections.emptyList(), ran);

        // At 3000 ms both retries run, and two tasks with equal delay keep their posting order.
        looper.idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("retry", "retry again"), ran);

        // That makes 4999 ms in total, so the 5000 ms task has still not run.
        looper.idleFor(Duration.ofMillis(1999));
        assertEquals(2, ran.size());

        // At 5000 ms in total the reconnect task runs last.
        looper.idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("retry", "retry again", "reconnect"), ran);
    }

    @Test
    public void taskRunnerRunsTasksOneAfterAnotherInPostingOrder() throws InterruptedException {
        final AtomicInteger running = new AtomicInteger();
        final AtomicInteger overlaps = new AtomicInteger();
        final CountDownLatch done = new CountDownLatch(1);
        for (int i = 0; i < 20; i++) {
            final Runnable task = record("task " + i);
            TaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    // running counts tasks that are inside run at once; the 2 ms sleep widens the
                    // window in which an overlap would be caught.
                    if (running.incrementAndGet() > 1) {
                        overlaps.incrementAndGet();
                    }
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                    task.run();
                    running.decrementAndGet();
                }
            });
        }
        // The marker is posted last, so in a serial runner it opens the latch only after all 20
        // tasks.
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });

        assertTrue(done.await(5, TimeUnit.SECONDS));
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            expected.add("task " + i);
        }
        assertEquals(expected, ran);
        assertEquals(0, overlaps.get());
    }
}
