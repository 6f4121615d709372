/*
 * Lists the channel kinds: unknown, entertainment live and game live.
 */
package com.netease.cclivetv.constants;

public class ChannelConstants {

    public enum ChannelType {
        UNKNOWN, // 不存在的
        ENTERTAINMENT, // 娱乐直播
        GAME // 游戏直播
    }

}
