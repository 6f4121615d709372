package com.netease.cc.utils;

import java.util.concurrent.Callable;

import rx.c_2;
import rx.f_2;
import rx.i;

import com.netease.cc.rx.SchedulerTransformers;

public class RxUtils {

    public static <T> c_2<T> justOnMainThread(T t) {
        return c_2.a(t).a(SchedulerTransformers.getTransformer());
    }

    /**
     * The callable and the scheduler are passed on unchanged; this method never calls the callable
     * itself.
     */
    public static <T> i subscribeCallable(final Callable<T> callable, f_2 scheduler) {
        return c_2.a(callable)
                .b(scheduler)
                .b();
    }
}
