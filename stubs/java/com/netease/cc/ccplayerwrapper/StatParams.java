/*
 * Stand-in for the player SDK's playback statistics parameters (third generation), which the
 * SDK would send to its statistics server with each play.
 */
package com.netease.cc.ccplayerwrapper;

public class StatParams {
    public int gameType;
    public String appVersion;
    public int sourceType;
    public int roomId;
    public int channelId;
    public int userRoomId;
    public String account;
    public int uid;
    public int nickName;
    public String deviceIdPrefixed5;
    public String deviceIdPrefixed1;
    public String networkType;
    public String androidId;
    public String action;

    @Override
    public String toString() {
        return "StatParams{gameType=" + gameType + ", appVersion=" + appVersion + ", sourceType="
                + sourceType + ", roomId=" + roomId + ", channelId=" + channelId + ", userRoomId="
                + userRoomId + ", account=" + account + ", uid=" + uid + ", nickName=" + nickName
                + ", deviceIdPrefixed5=" + deviceIdPrefixed5 + ", deviceIdPrefixed1=" + deviceIdPrefixed1
                + ", networkType=" + networkType + ", androidId=" + androidId + ", action=" + action + "}";
    }
}
