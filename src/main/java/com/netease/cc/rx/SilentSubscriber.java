package com.netease.cc.rx;

/**
 * Subscriber that stays silent on completion and errors; subclasses handle onNext.
 */
public abstract class SilentSubscriber<T> extends SimpleSubscriber<T> {
}
