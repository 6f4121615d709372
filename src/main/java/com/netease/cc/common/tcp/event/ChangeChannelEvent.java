/*
 * Plain holder of a channel id and a room id, both 0 until assigned.
 */
package com.netease.cc.common.tcp.event;

public class ChangeChannelEvent {
    public int channelid;
    public int roomid;
}
