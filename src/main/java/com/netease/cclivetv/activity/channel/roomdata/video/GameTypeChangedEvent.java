package com.netease.cclivetv.activity.channel.roomdata.video;

/**
 * 收到 CID_517_32821 且直播游戏类型发生变化时发出
 */
public class GameTypeChangedEvent {
}
