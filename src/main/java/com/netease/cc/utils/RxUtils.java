/*
 * Small RxJava 1 helpers. justOnMainThread emits one value through the project's shared scheduler
 * transformer. subscribeCallable runs a Callable on the given scheduler and subscribes with empty
 * handlers, so both the result and any error are discarded.
 */
package com.netease.cc.utils;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;

import com.netease.cc.rx.SchedulerTransformers;

public class RxUtils {

    public static <T> Observable<T> justOnMainThread(T t) {
        // Thread placement depends entirely on what SchedulerTransformers.getTransformer applies.
        return Observable.just(t).compose(SchedulerTransformers.getTransformer());
    }

    public static <T> Subscription subscribeCallable(final Callable<T> callable, Scheduler scheduler) {
        return Observable.fromCallable(callable)
                .subscribeOn(scheduler)
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T t) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }
}
