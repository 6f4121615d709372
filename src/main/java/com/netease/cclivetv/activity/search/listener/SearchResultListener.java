package com.netease.cclivetv.activity.search.listener;

import com.netease.cclivetv.activity.main.model.LiveItemModel;
import com.netease.cclivetv.activity.search.model.SearchItemModel;

/**
 * Receives clicks on live and category results, plus retry and back-to-top requests.
 */
public interface SearchResultListener {
    void onCategoryItemClick(SearchItemModel model);

    void onLiveItemClick(LiveItemModel model);

    void onRetry();

    void onBackToTop();
}
