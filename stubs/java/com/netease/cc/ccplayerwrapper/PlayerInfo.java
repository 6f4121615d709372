/*
 * Stand-in for the player SDK's playback statistics parameters (first generation), which the
 * SDK would send to its statistics server with each play.
 */
package com.netease.cc.ccplayerwrapper;

public class PlayerInfo {
    public String sessionId;
    public String appVersion;
    public int templateId;
    public int roomId;
    public int channelId;
    public int uinfoRoomId;
    public int uid;
    public int nickname;
    public String adAccount;
    public String deviceId;
    public String deviceIdPrefixed;
    public String androidId;
    public String action;
    public String networkType;

    @Override
    public String toString() {
        return "PlayerInfo{sessionId=" + sessionId + ", appVersion=" + appVersion + ", templateId="
                + templateId + ", roomId=" + roomId + ", channelId=" + channelId + ", uinfoRoomId="
                + uinfoRoomId + ", uid=" + uid + ", nickname=" + nickname + ", adAccount=" + adAccount
                + ", deviceId=" + deviceId + ", deviceIdPrefixed=" + deviceIdPrefixed + ", androidId="
                + androidId + ", action=" + action + ", networkType=" + networkType + "}";
    }
}
