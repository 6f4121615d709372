/*
 * Holds int type codes; the only one defined here is 10.
 */
package com.netease.cc.common.tcp.event.base;

public class GameRoomEventType {
    public static final int EVENT_ROOM_TITLE_CHANGE = 10; //Title变化重新刷头部
}
