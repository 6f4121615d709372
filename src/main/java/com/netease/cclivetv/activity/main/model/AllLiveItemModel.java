/*
 * Item model for a live list that mixes live cards with other rows. mViewType says which kind of
 * row an item is. Factories build the loading, network-error, back-to-top and no-more rows, whose
 * inherited live fields stay unset.
 */
package com.netease.cclivetv.activity.main.model;

public class AllLiveItemModel extends LiveItemModel {

    /**
     * Distinct codes 0 to 4, one per row kind, for telling rows apart by type.
     */
    public static final int VIEW_TYPE_LIVE_CARD = 0;
    public static final int VIEW_TYPE_LOADING = 1;
    public static final int VIEW_TYPE_BACK_TO_TOP = 2;
    public static final int VIEW_TYPE_NETWORK_ERROR = 3;
    public static final int VIEW_TYPE_NO_MORE = 4;

    /**
     * Any instance not made by a factory, including one filled from JSON, counts as a live card
     * unless this is changed.
     */
    public int mViewType = VIEW_TYPE_LIVE_CARD;

    public static AllLiveItemModel createLoadingModel() {
        AllLiveItemModel model = new AllLiveItemModel();
        model.mViewType = VIEW_TYPE_LOADING;
        return model;
    }

    public static AllLiveItemModel createNetworkErrorModel() {
        AllLiveItemModel model = new AllLiveItemModel();
        model.mViewType = VIEW_TYPE_NETWORK_ERROR;
        return model;
    }

    public static AllLiveItemModel createBackToTopModel() {
        AllLiveItemModel model = new AllLiveItemModel();
        model.mViewType = VIEW_TYPE_BACK_TO_TOP;
        return model;
    }

    public static AllLiveItemModel createNoMoreModel() {
        AllLiveItemModel model = new AllLiveItemModel();
        model.mViewType = VIEW_TYPE_NO_MORE;
        return model;
    }

}
