package com.netease.cclivetv.activity.search.listener;

import com.netease.cclivetv.activity.main.model.LiveItemModel;
import com.netease.cclivetv.activity.search.model.SearchItemModel;

/**
 * Receives clicks on search and live results, plus clear and close requests.
 */
public interface SearchResultListener {
    void onSearchItemClick(SearchItemModel model);

    void onLiveItemClick(LiveItemModel model);

    void onSearchClear();

    void onSearchClose();
}
