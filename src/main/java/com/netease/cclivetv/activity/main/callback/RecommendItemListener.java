package com.netease.cclivetv.activity.main.callback;

import com.netease.cclivetv.activity.main.model.RecommendLiveItemModel;

/**
 * Callbacks for a recommended-live list: item focus, click, long press and removal, plus paging,
 * refresh and error states.
 */
public interface RecommendItemListener {
    void onEmptyClick();

    void onErrorRetry();

    void onLoadMore();

    void onMoreClick();

    void onRecommendItemClick(RecommendLiveItemModel recommendLiveItemModel);

    void onRecommendItemFocus(RecommendLiveItemModel recommendLiveItemModel);

    void onRecommendItemLongPress(RecommendLiveItemModel recommendLiveItemModel);

    void onRecommendItemRemove(RecommendLiveItemModel recommendLiveItemModel);

    void onRefresh();

    void onScrollToTop();
}
