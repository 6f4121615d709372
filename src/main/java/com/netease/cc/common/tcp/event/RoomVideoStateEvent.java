/*
 * Mutable holder for a room's video playback state. It has no constructor, so videoState starts at
 * NO_START and videoLiveType at 0.
 */
package com.netease.cc.common.tcp.event;

public class RoomVideoStateEvent {

    public enum VideoState {
        NO_START,
        START,
        BUFFERING_START,
        BUFFERING_END,
        ERROR,
        END
    }

    public VideoState videoState = VideoState.NO_START;
    public int videoLiveType;
}
