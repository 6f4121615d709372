package com.netease.cc.common.tcp.event;

/**
 * 离开房间事件，房间数据清空时发出
 */
public class LeaveRoomEvent {
}
