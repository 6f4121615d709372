/*
 * Declares one event type, TYPE_DEFAULT, the only value defined here.
 */
package com.netease.cc.common.tcp.event.base;

/**
 * GameRoomMLiveEvent 的事件类型
 */
public enum GameRoomMLiveEventType {
    TYPE_DEFAULT
}
