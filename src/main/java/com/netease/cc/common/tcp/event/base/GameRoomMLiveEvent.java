/*
 * Event pairing a GameRoomMLiveEventType value with an optional payload object.
 */
package com.netease.cc.common.tcp.event.base;

public class GameRoomMLiveEvent {

    /**
     * Both constructors assign type, so this default never survives construction, and a null
     * argument leaves type null.
     */
    public GameRoomMLiveEventType type = GameRoomMLiveEventType.TYPE_DEFAULT;
    public Object object;

    public GameRoomMLiveEvent(GameRoomMLiveEventType type) {
        this.type = type;
    }

    public GameRoomMLiveEvent(GameRoomMLiveEventType type, Object obj) {
        this.type = type;
        this.object = obj;
    }
}
