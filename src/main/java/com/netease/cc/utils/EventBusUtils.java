package com.netease.cc.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers with the default EventBus. Both calls may repeat: an object already registered, or
 * not registered, is left as it is.
 */
public class EventBusUtils {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
