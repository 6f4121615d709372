package com.netease.cc.common.tcp.event;

/**
 * 进房间事件：请求进房间前以 false 发出，进房间成功后以 true 发出
 */
public class EnterRoomEvent {
    public boolean enterRoomDone;

    public EnterRoomEvent(boolean enterRoomDone) {
        this.enterRoomDone = enterRoomDone;
    }
}
