/*
 * Carries one list-refresh instruction over EventBus. typeForList picks the list and refreshType
 * the kind of change, while the item fields name what changed. Subscribers use the is/need methods
 * to test which combination arrived instead of comparing constants themselves.
 */
package com.netease.cc.common.tcp.event;

import org.greenrobot.eventbus.EventBus;

public class ListManager {
    public static final int REFRESH_LIST = 0; // 刷新列表
    public static final int REFRESH_ADD = 1; // 增
    public static final int REFRESH_DEL = 2; // 删
    public static final int REFRESH_UPDATE = 3;// 更新item
    public static final int REFRESH_SORT = 4;// 重新排序
    public static final int REFRESH_UPDATE_TITLE = 6; // 更新title
    public static final int REFRESH_CREATE_NEW_GROUP = 7;
    public static final int REFRESH_GROUP_BY_ROLE_CHANGE = 8;// 角色变化，刷新群
    public static final int REFRESH_UPDATE_FROM_NOTIFICATION = 9;

    /**
     * Values for order. TOP_GROUP and TOP_SINGLE below are the values for topType.
     */
    public static final int ORDER_NOT_TOP_CHAT = 0;
    public static final int ORDER_TOP_CHAT = 1;
    public static final int TOP_GROUP = 0;
    public static final int TOP_SINGLE = 1;

    public static final int TYPE_GROUP = 1; // 群
    public static final int TYPE_TONG = 2; // 公会
    public static final int TYPE_MESSAGELIST = 3; // 消息列表

    /**
     * Holds one of the TYPE_ constants. It is 0 until set, which matches none of them, so every
     * is/need check returns false.
     */
    public int typeForList;
    public int refreshType = REFRESH_LIST;// 默认是刷新列表
    public String itemid;
    public String itemTitle;
    public int order;//正常消息0，顶端1
    public int topType;//开启置顶时，置顶的类型0-群，1-消息
    public long topTime; //置顶时间戳
    public boolean isDraftRefresh = false;

    /**
     * The cid argument becomes itemid and isDraftRefresh stays false, so subscribers see
     * isDeleteLastMessage() return true for this event.
     */
    public static void postDeleteMsg(String cid) {
        ListManager listManager = new ListManager();
        listManager.typeForList = TYPE_MESSAGELIST;
        listManager.refreshType = REFRESH_DEL;
        listManager.itemid = cid;
        EventBus.getDefault().post(listManager);
    }

    public boolean isDeleteLastMessage() {
        // An event with isDraftRefresh set is excluded even when it is a message-list delete.
        if (typeForList == TYPE_MESSAGELIST && refreshType == REFRESH_DEL && !isDraftRefresh) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isGroupDel() {
        if (typeForList == TYPE_GROUP && refreshType == REFRESH_DEL) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isGroupsUpdated() {
        // Only a full REFRESH_LIST of the group list counts; REFRESH_UPDATE on groups returns
        // false.
        if (typeForList == TYPE_GROUP && refreshType == REFRESH_LIST) {
            return true;
        }
        return false;
    }

    public boolean needRefreshList() {
        // Both a full refresh and a single-item REFRESH_UPDATE on the message list ask for a
        // reload; REFRESH_ADD, REFRESH_DEL and REFRESH_SORT do not.
        if (typeForList == TYPE_MESSAGELIST &&
                (refreshType == REFRESH_LIST || refreshType == REFRESH_UPDATE)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "ListManager{" +
                "typeForList=" + typeForList +
                ", refreshType=" + refreshType +
                ", itemid='" + itemid + '\'' +
                ", itemTitle='" + itemTitle + '\'' +
                ", order=" + order +
                ", topType=" + topType +
                ", topTime=" + topTime +
                ", isDraftRefresh=" + isDraftRefresh +
                '}';
    }
}
