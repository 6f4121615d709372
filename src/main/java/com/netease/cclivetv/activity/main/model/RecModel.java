/*
 * Recommendation payload read from JSON. hot_rec carries an update time and groups of prior and
 * random live items, and categorys lists category entries. RecommendLiveItemModel.createRecList
 * consumes both parts.
 */
package com.netease.cclivetv.activity.main.model;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.utils.JsonModel;

import java.util.List;

public class RecModel extends JsonModel {
    @SerializedName("hot_rec")
    public GameHotRecInfo mHotRec;

    @SerializedName("categorys")
    public List<RecommendLiveItemModel> mCategorys;

    public class GameHotRecInfo extends JsonModel {
        @SerializedName("update_time")
        public String updateTime;
        @SerializedName("live_list")
        public List<LiveListBean> liveList;
    }

    public class LiveListBean extends JsonModel {
        public List<RecommendLiveItemModel> prior;
        public List<RecommendLiveItemModel> random;

    }


}
