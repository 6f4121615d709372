package com.netease.cclivetv.activity.main.callback;

import com.netease.cclivetv.activity.main.model.RecommendLiveItemModel;

/**
 * Callbacks for a recommended-live list: item focus and clicks on an item, a category or a live
 * card, plus paging, refresh and error states.
 */
public interface RecommendItemListener {
    void onEmptyClick();

    void onErrorRetry();

    void onLoadMore();

    void onMoreClick();

    void onRecommendItemClick(RecommendLiveItemModel recommendLiveItemModel);

    void onRecommendItemFocus(RecommendLiveItemModel recommendLiveItemModel);

    void onRecommendCategoryClick(RecommendLiveItemModel recommendLiveItemModel);

    void onRecommendLiveClick(RecommendLiveItemModel recommendLiveItemModel);

    void onRefresh();

    void onScrollToTop();
}
