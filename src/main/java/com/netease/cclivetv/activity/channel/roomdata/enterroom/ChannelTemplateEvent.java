/*
 * Event carrying one of two template actions, fetching template data or switching templates, fixed
 * at construction.
 */
package com.netease.cclivetv.activity.channel.roomdata.enterroom;

public class ChannelTemplateEvent {

    public enum EventType {
        GET_TEMPLATE, // 获取模版数据
        SWITCH_TEMPLATE; // 模版切换
    }

    public EventType eventType;

    public ChannelTemplateEvent(EventType type) {
        eventType = type;
    }

}
