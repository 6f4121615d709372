/*
 * Bus event whose type field holds one of the constants below, 1 to 7, telling subscribers which
 * part of the mic queue state changed.
 */
package com.netease.cclivetv.activity.channel.roomdata.micqueue;

/**
 * 麦序相关事件
 */

public class MicQueueEvent {

    /**
     * 麦序更新了
     */
    public static final int UPDATE = 1;

    /**
     * 麦上用户变化了
     */
    public static final int TOP_UID_CHANGE = 2;

    /**
     * 麦序首次拉取成功
     */
    public static final int STATUS_CHANGE = 3;

    /**
     * 暂停麦序状态变化
     */
    public static final int PAUSE_MIC_QUEUE = 4;

    /**
     * 屏蔽麦序
     */
    public static final int BLOCK_MIC_QUEUE = 5;

    /**
     * 获取麦序频道配置
     */
    public static final int GET_CONFIG = 6;

    /**
     * 麦序模式改变
     */
    public static final int TOP_MODE_CHANGED = 7;

    /**
     * Set once by the constructor; nothing limits it to the declared constants.
     */
    public int type;

    public MicQueueEvent(int type) {
        this.type = type;
    }
}
