package com.netease.cc.common.tcp.event;

/**
 * TCP链接的事件
 */
public class TCPConnectEvent {
}
