/*
 * Bus event for room video info: kind tells a request reply, a broadcast and a request timeout
 * apart, and the factories mark whether the payload is game or entertainment video.
 */
package com.netease.cclivetv.activity.channel.roomdata.video;

import com.netease.cc.common.tcp.JsonData;

public class VideoInfoEvent {

    public static final int KIND_REQ = 0;
    public static final int KIND_BROADCAST = 1;
    public static final int KIND_REQ_TIMEOUT = 2; // 网络请求 读取超时

    public JsonData data;
    public int kind;
    public boolean isEnt;
    public boolean isGame;

    /**
     * Used for timeouts: data stays null, and isGame and isEnt both stay false.
     */
    public VideoInfoEvent(int kind) {
        this.kind = kind;
    }

    /**
     * isEnt is always the inverse of isGame here, so exactly one of them is true.
     */
    public VideoInfoEvent(int kind, JsonData data, boolean isGame) {
        this.isEnt = !isGame;
        this.isGame = isGame;
        this.data = data;
        this.kind = kind;
    }

    public static VideoInfoEvent gameVideo(int kind, JsonData data) {
        return new VideoInfoEvent(kind, data, true);
    }

    public static VideoInfoEvent entVideo(int kind, JsonData data) {
        return new VideoInfoEvent(kind, data, false);
    }
}
