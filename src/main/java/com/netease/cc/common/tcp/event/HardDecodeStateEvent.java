/*
 * Reports whether hard decoding is in use. The private constructor means instances come only from
 * post, which sends one to the default EventBus.
 */
package com.netease.cc.common.tcp.event;

import org.greenrobot.eventbus.EventBus;

public class HardDecodeStateEvent {
    public boolean isHardDecoder = false;

    private HardDecodeStateEvent(boolean isHard) {
        isHardDecoder = isHard;
    }

    public static void post(boolean isHard) {
        EventBus.getDefault().post(new HardDecodeStateEvent(isHard));
    }
}
