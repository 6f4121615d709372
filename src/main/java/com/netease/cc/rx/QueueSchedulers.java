package com.netease.cc.rx;

import android.util.SparseArray;

import com.netease.cc.utils.NamedThreadFactory;

import java.util.concurrent.Executors;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * One single-thread scheduler per CcQueue value, created on first use, so work on one queue runs
 * in order and never overlaps.
 */
public class QueueSchedulers {

    private static final SparseArray<Scheduler> schedulers = new SparseArray<>();

    public static synchronized Scheduler getScheduler(int queue) {
        Scheduler scheduler = schedulers.get(queue);
        if (scheduler == null) {
            scheduler = Schedulers.from(Executors.newSingleThreadExecutor(new NamedThreadFactory("CcQueue" + queue)));
            schedulers.put(queue, scheduler);
        }
        return scheduler;
    }
}
