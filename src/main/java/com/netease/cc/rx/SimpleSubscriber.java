package com.netease.cc.rx;

import rx.Subscriber;

/**
 * Subscriber for callers that only handle onNext: completion and errors are ignored.
 */
public abstract class SimpleSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }
}
