/*
 * A list-row model for search results. It extends the live item model with a view-type tag, a
 * category name read from the JSON key "name", and the _id and priority fields. The static
 * factories build rows that carry no data, only a non-card view type: a title, loading,
 * back-to-top, network-error or no-more row. A list can mix these with data rows and choose a
 * layout from mViewType.
 */
package com.netease.cclivetv.activity.search.model;

import com.google.gson.annotations.SerializedName;
import com.netease.cclivetv.activity.main.model.LiveItemModel;

public class SearchItemModel extends LiveItemModel {
    public static final int VIEW_TYPE_LIVE_TITLE = 0;
    public static final int VIEW_TYPE_LIVE_CARD = 1;
    public static final int VIEW_TYPE_CATEGORY_TITLE = 2;
    public static final int VIEW_TYPE_CATEGORY_CARD = 3;
    public static final int VIEW_TYPE_LOADING = 4;
    public static final int VIEW_TYPE_BACK_TO_TOP = 5;
    public static final int VIEW_TYPE_NETWORK_ERROR = 6;
    public static final int VIEW_TYPE_NO_MORE = 7;

    /**
     * Defaults to VIEW_TYPE_LIVE_CARD, so any instance built by the plain constructor rather than
     * a factory counts as a live card; only the factories set another value.
     */
    public int mViewType = VIEW_TYPE_LIVE_CARD;
    @SerializedName("name")
    public String categoryName;

    public int _id;
    public int priority;

    public static SearchItemModel createLiveTitle() {
        SearchItemModel model = new SearchItemModel();
        model.mViewType = VIEW_TYPE_LIVE_TITLE;
        return model;
    }

    public static SearchItemModel createCategoryTitle() {
        SearchItemModel model = new SearchItemModel();
        model.mViewType = VIEW_TYPE_CATEGORY_TITLE;
        return model;
    }

    public static SearchItemModel createLoadingModel() {
        SearchItemModel model = new SearchItemModel();
        model.mViewType = VIEW_TYPE_LOADING;
        return model;
    }

    public static SearchItemModel createBackToTopModel() {
        SearchItemModel model = new SearchItemModel();
        model.mViewType = VIEW_TYPE_BACK_TO_TOP;
        return model;
    }

    public static SearchItemModel createNetworkErrorModel() {
        SearchItemModel model = new SearchItemModel();
        model.mViewType = VIEW_TYPE_NETWORK_ERROR;
        return model;
    }

    public static SearchItemModel createNoMoreModel() {
        SearchItemModel model = new SearchItemModel();
        model.mViewType = VIEW_TYPE_NO_MORE;
        return model;
    }
}
