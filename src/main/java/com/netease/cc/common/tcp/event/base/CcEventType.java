/*
 * Distinct int codes for CcEvent.type. A subscriber compares or switches on them to decide how to
 * read CcEvent.object.
 */
package com.netease.cc.common.tcp.event.base;

/**
 * 事件类型
 */
public class CcEventType {
    public static final int EVENT_CLICK_ALL_CATEGORY = 1;//点击全部分类
    public static final int EVENT_CLICK_ALL_FOLLOW = 2;//点击全部关注
    public static final int EVENT_CLICK_HISTORY = 3;//点击历史记录
    public static final int EVENT_MAIN_TAB_FOCUS = 4;
    public static final int EVENT_REFRESH_TAG = 6;//标签刷新
    public static final int EVENT_GET_FOLLOW_LIST = 7;//请求关注频道列表刷新
    /**
     * The codes declared after this base of 30 run from 31 to 35.
     */
    public static final int EVENT_ROOM_BASE = 30;
    public static final int EVENT_VBR_LIST_GET = 31;
    public static final int EVENT_START_VIDEO_LINK = 32;//开始互动
    public static final int EVENT_END_VIDEO_LINK = 33;//结束互动
    public static final int EVENT_LONG_CLICK_MORE_SETTINGS = 34; //长摁：更多设置
    public static final int EVENT_OPT_ACTION_BAR = 35;
}
