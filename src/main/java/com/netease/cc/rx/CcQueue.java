package com.netease.cc.rx;

/**
 * Work queues of QueueSchedulers; each queue runs its tasks one at a time.
 */
public class CcQueue {
    public static final int QUEUE_LOGO = 1;
    public static final int QUEUE_INIT = 2;
}
