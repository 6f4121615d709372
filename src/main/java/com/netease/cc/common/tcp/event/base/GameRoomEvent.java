/*
 * Pairs an int type code with an optional payload object. Both constructors assign type, so the -1
 * default never survives construction.
 */
package com.netease.cc.common.tcp.event.base;

public class GameRoomEvent {
    public int type = -1;
    public Object object;

    public GameRoomEvent(int type) {
        this.type = type;
    }

    public GameRoomEvent(int type, Object obj) {
        this.type = type;
        this.object = obj;
    }
}
