/*
 * Carries the room layout as an int, and the constructor always replaces the default of 1.
 */
package com.netease.cc.common.tcp.event.base;

public class RoomHorizontalEvent {
    public int horizontal = 1;// 1横版 0 竖版

    public RoomHorizontalEvent(int horizontal){
        this.horizontal = horizontal;
    }
}
