/*
 * Row model for the follow list. Each instance carries a view-type code plus only the data that
 * type needs: a live model for live cards, or a tip string for the tips footer. Instances are
 * built through the four static factories, which set viewType so the adapter can choose a holder,
 * span and binding from it.
 */
package com.netease.cclivetv.activity.follow;

import com.netease.cclivetv.activity.main.model.LiveItemModel;

public class FollowListItem {

    /**
     * 在线直播
     */
    public static final int VIEW_LIVE = 0;

    /**
     * 列表底部错误，显示重试按钮
     */
    public static final int VIEW_ERROR = 3;

    /**
     * 列表底部加载，显示动画
     */
    public static final int VIEW_LOADING = 2;

    /**
     * 列表底部信息提示文本
     */
    public static final int VIEW_TIPS = 1;

    public LiveItemModel liveItem;

    /**
     * Holds one of the VIEW_* constants, and the adapter's switches handle exactly these four
     * values.
     */
    public int viewType;

    public String tipText;

    public static FollowListItem ofTips(String tips) {
        FollowListItem tis = new FollowListItem();
        tis.viewType = VIEW_TIPS;
        tis.tipText = tips;
        return tis;
    }

    public static FollowListItem ofError() {
        FollowListItem tis = new FollowListItem();
        tis.viewType = VIEW_ERROR;
        return tis;
    }

    public static FollowListItem ofLoading() {
        FollowListItem tis = new FollowListItem();
        tis.viewType = VIEW_LOADING;
        return tis;
    }

    public static FollowListItem ofLive(LiveItemModel model) {
        FollowListItem tis = new FollowListItem();
        tis.viewType = VIEW_LIVE;
        tis.liveItem = model;
        return tis;
    }

}
