/*
 * Carries one live-duration value, and the constructor always replaces the 0L default.
 */
package com.netease.cc.common.tcp.event.base;

/**
 * TCP推送直播时长刷新事件
 */
public class UpdateOpenLiveDurationEvent {
    public long duration = 0L;

    public UpdateOpenLiveDurationEvent(long duration) {
        this.duration = duration;
    }
}
