/*
 * Stand-in for the player SDK's playback statistics parameters (second generation), which the
 * SDK would send to its statistics server with each play.
 */
package com.netease.cc.ccplayerwrapper;

public class PlayerReportParams {
    public int ccid;
    public int templateId;
    public int roomId;
    public int channelId;
    public int anchorCcid;
    public int uid;
    public int eid;
    public String appVersion;
    public String urs;
    public String deviceIdPrefixed5;
    public String androidId;
    public String deviceIdPrefixed1;
    public String event;
    public String networkType;
}
