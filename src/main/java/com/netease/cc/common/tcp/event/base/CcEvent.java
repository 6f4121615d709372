/*
 * Generic event pairing an int type with an optional payload object and a positionY value.
 */
package com.netease.cc.common.tcp.event.base;

/**
 * 事件类  type为事件类型  定义在CcEventType类中
 *        不同类型的事件有不同的参数 object为参数
 */
public class CcEvent {
    /**
     * Both constructors overwrite it, so -1 never survives construction.
     */
    public int type = -1;
    /**
     * No constructor sets it, so it reads 0 unless assigned afterwards.
     */
    public int positionY;
    public Object object;

    public CcEvent(int type) {
        this.type = type;
    }

    public CcEvent(int type, Object obj) {
        this.type = type;
        this.object = obj;
    }
}
