/*
 * LiveItemModel subclass that tags each entry with a view type, so one list can mix history items,
 * recommended items and a title row for each group. Item entries are built by copying the same
 * stream and room fields from a HistoryLiveItemModel or a RecommendLiveItemModel. Title entries
 * carry only their type.
 */
package com.netease.cclivetv.activity.channel.controllers.model;

import com.netease.cclivetv.activity.history.model.HistoryLiveItemModel;
import com.netease.cclivetv.activity.main.model.LiveItemModel;
import com.netease.cclivetv.activity.main.model.RecommendLiveItemModel;

public class ExitRecommendListModel extends LiveItemModel {

    /**
     * Consecutive values 0 to 3, each derived from the one before, so a type appended after the
     * last stays distinct.
     */
    public static final int VIEW_TYPE_HISTORY = 0;
    public static final int VIEW_TYPE_RECOMMEND = VIEW_TYPE_HISTORY + 1;
    public static final int VIEW_TYPE_HISTORY_TITLE = VIEW_TYPE_RECOMMEND + 1;
    public static final int VIEW_TYPE_RECOMMEND_TITLE = VIEW_TYPE_HISTORY_TITLE + 1;

    public boolean mShowType = false;
    /**
     * With the no-argument constructor this stays 0, which equals VIEW_TYPE_HISTORY.
     */
    public int mViewType;

    public ExitRecommendListModel() {

    }

    public ExitRecommendListModel(int viewType) {
        mViewType = viewType;
    }

    public static ExitRecommendListModel createHistoryTitle() {
        return new ExitRecommendListModel(VIEW_TYPE_HISTORY_TITLE);
    }

    public static ExitRecommendListModel createRecommendTitle() {
        return new ExitRecommendListModel(VIEW_TYPE_RECOMMEND_TITLE);
    }

    /**
     * Fields are copied by plain assignment, so object-valued fields such as the stream and
     * bitrate lists are shared with the source. A null argument throws NullPointerException, and
     * any field not listed here keeps its default.
     */
    public static ExitRecommendListModel copyFromHistory(HistoryLiveItemModel copyModel) {
        ExitRecommendListModel itemModel = new ExitRecommendListModel();
        itemModel.mViewType = VIEW_TYPE_HISTORY;
        itemModel.uid = copyModel.uid;
        itemModel.ccid = copyModel.ccid;
        itemModel.ptype = copyModel.ptype;
        itemModel.purl = copyModel.purl;
        itemModel.nickname = copyModel.nickname;
        itemModel.channel_id = copyModel.channel_id;
        itemModel.room_id = copyModel.room_id;
        itemModel.visitor = copyModel.visitor;
        itemModel.heatScore = copyModel.heatScore;
        itemModel.gametype = copyModel.gametype;
        itemModel.livetype = copyModel.livetype;
        itemModel.gamename = copyModel.gamename;
        itemModel.title = copyModel.title;
        itemModel.cover = copyModel.cover;
        itemModel.entWideCover = copyModel.entWideCover;
        itemModel.width = copyModel.width;
        itemModel.height = copyModel.height;
        itemModel.horizontal = copyModel.horizontal;
        itemModel.capture_type = copyModel.capture_type;
        itemModel.left_subscript = copyModel.left_subscript;
        itemModel.videoconnmic = copyModel.videoconnmic;
        itemModel.stream_list_new = copyModel.stream_list_new;
        itemModel.vbrname_sel = copyModel.vbrname_sel;
        itemModel.vbrname_list = copyModel.vbrname_list;
        itemModel.virtualcid = copyModel.virtualcid;
        return itemModel;
    }

    /**
     * Copies the same fields as copyFromHistory but tags the entry VIEW_TYPE_RECOMMEND; a field
     * added to one copy method must also be added to the other.
     */
    public static ExitRecommendListModel copyFromMainRecommend(RecommendLiveItemModel copyModel) {
        ExitRecommendListModel itemModel = new ExitRecommendListModel();
        itemModel.mViewType = VIEW_TYPE_RECOMMEND;
        itemModel.uid = copyModel.uid;
        itemModel.ccid = copyModel.ccid;
        itemModel.ptype = copyModel.ptype;
        itemModel.purl = copyModel.purl;
        itemModel.nickname = copyModel.nickname;
        itemModel.channel_id = copyModel.channel_id;
        itemModel.room_id = copyModel.room_id;
        itemModel.visitor = copyModel.visitor;
        itemModel.heatScore = copyModel.heatScore;
        itemModel.gametype = copyModel.gametype;
        itemModel.livetype = copyModel.livetype;
        itemModel.gamename = copyModel.gamename;
        itemModel.title = copyModel.title;
        itemModel.cover = copyModel.cover;
        itemModel.entWideCover = copyModel.entWideCover;
        itemModel.width = copyModel.width;
        itemModel.height = copyModel.height;
        itemModel.horizontal = copyModel.horizontal;
        itemModel.capture_type = copyModel.capture_type;
        itemModel.left_subscript = copyModel.left_subscript;
        itemModel.videoconnmic = copyModel.videoconnmic;
        itemModel.stream_list_new = copyModel.stream_list_new;
        itemModel.vbrname_sel = copyModel.vbrname_sel;
        itemModel.vbrname_list = copyModel.vbrname_list;
        itemModel.virtualcid = copyModel.virtualcid;
        return itemModel;
    }
}
