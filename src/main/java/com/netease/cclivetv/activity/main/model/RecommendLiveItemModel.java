/*
 * Turns a RecModel into the flat row list of a recommendation page, where viewType gives each
 * row's kind. createRecList builds a fixed head of follow entry, one banner, history entry, the
 * categories and an all-categories entry. It then pads to three categories with placeholders and
 * appends the leftover hot items as live rows. createRecLive returns only live rows. The helpers
 * change viewType on the parsed items themselves rather than on copies.
 */
package com.netease.cclivetv.activity.main.model;

import com.netease.cc.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendLiveItemModel extends LiveItemModel {

    public static final int VIEW_TYPE_FOLLOW = 0; // 我的关注入口
    public static final int VIEW_TYPE_HISTORY = 1; // 最近观看入口
    public static final int VIEW_TYPE_BANNER = 2; // 轮播栏
    public static final int VIEW_TYPE_CATEGORY = 3; // 分类列表
    public static final int VIEW_TYPE_ALL_CATEGORY = 4; // 全部分类
    public static final int VIEW_TYPE_LIVE = 5;

    //  返回顶部按钮
    public static final int VIEW_TYPE_BACK_TO_TOP = 6;
    /**
     * Placeholder category row appended by createFakeCategory.
     */
    public static final int VIEW_TYPE_FAKE_CATEGORY = 7;
    public static final int VIEW_TYPE_LOADING = 8;
    public static final int VIEW_TYPE_NETWORK_ERROR = 9;

    /**
     * Most real items put in a banner; createRecList skips this many when adding live rows, so
     * banner items are not repeated.
     */
    private static final int BANNER_SIZE = 4;

    /**
     * 0, that is VIEW_TYPE_FOLLOW, until set, for instances from the no-argument constructor or
     * JSON.
     */
    public int viewType;

    /**
     * Set only on banner rows; holds real items interleaved with empty spacers.
     */
    public List<RecommendLiveItemModel> mBanners;

    public RecommendLiveItemModel() {
    }

    public RecommendLiveItemModel(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Take hot groups holding 6 prior items in total and 2 categories: the result is follow,
     * banner (7 entries), history, 2 categories, all-categories, 1 placeholder, then items 5 and 6
     * as live rows, 9 rows in all.
     */
    public static List<RecommendLiveItemModel> createRecList(RecModel model) {
        List<RecommendLiveItemModel> priorList = new ArrayList<>();
        // A null hot_rec or an empty group list leaves priorList empty, which picks the fake
        // banner and adds no live rows.
        if (model.mHotRec != null && !CollectionUtils.isListEmpty(model.mHotRec.liveList)) {
            for (int i = 0; i < model.mHotRec.liveList.size(); i++) {
                List<RecommendLiveItemModel> list = model.mHotRec.liveList.get(i).prior;
                priorList.addAll(priorList.size(), list);
            }
        }

        List<RecommendLiveItemModel> resultList = new ArrayList<>();
        resultList.add(createFollowModel());
        // Appending at size() is the same as a plain add at the end.
        resultList.add(resultList.size(), CollectionUtils.isListEmpty(priorList) ? createFakeBannerModel() : createBannerModel(priorList));
        resultList.add(resultList.size(), createHistoryModel());
        // A null categorys yields no category rows here; padding comes later.
        resultList.addAll(resultList.size(), createCategoryModel(model.mCategorys));
        resultList.add(resultList.size(), createAllCategoryModel());

        createFakeCategory(resultList, model);

        if (!CollectionUtils.isListEmpty(priorList)) {
            // With 4 or fewer hot items all of them sit in the banner, so no live rows follow.
            if (priorList.size() > BANNER_SIZE) {
                resultList.addAll(resultList.size(), createAllLiveList(priorList, BANNER_SIZE));
            }
        }

        return resultList;
    }

    /**
     * Uses the same merge of prior items, but every item becomes a live row starting from index 0
     * and no head rows are added. No hot items gives an empty list.
     */
    public static List<RecommendLiveItemModel> createRecLive(RecModel model) {
        List<RecommendLiveItemModel> priorList = new ArrayList<>();
        if (model.mHotRec != null && !CollectionUtils.isListEmpty(model.mHotRec.liveList)) {
            for (int i = 0; i < model.mHotRec.liveList.size(); i++) {
                List<RecommendLiveItemModel> list = model.mHotRec.liveList.get(i).prior;
                priorList.addAll(priorList.size(), list);
            }
        }

        List<RecommendLiveItemModel> resultList = new ArrayList<>();

        if (!CollectionUtils.isListEmpty(priorList)) {
            resultList.addAll(resultList.size(), createAllLiveList(priorList, 0));
        }

        return resultList;
    }

    private static RecommendLiveItemModel createFollowModel() {
        return new RecommendLiveItemModel(VIEW_TYPE_FOLLOW);
    }

    private static RecommendLiveItemModel createHistoryModel() {
        return new RecommendLiveItemModel(VIEW_TYPE_HISTORY);
    }

    /**
     * Relabels each given entry as VIEW_TYPE_CATEGORY in place and returns them in their order.
     */
    private static List<RecommendLiveItemModel> createCategoryModel(List<RecommendLiveItemModel> list) {
        List<RecommendLiveItemModel> resultList = new ArrayList<>();
        // categories may be missing; placeholders are added by createFakeCategory
        if (list == null) {
            return resultList;
        }
        for (RecommendLiveItemModel model : list) {
            model.viewType = VIEW_TYPE_CATEGORY;
            resultList.add(resultList.size(), model);
        }
        return resultList;
    }

    /**
     * Takes items from index to the end, relabeling each as VIEW_TYPE_LIVE; an index at or past
     * the size gives an empty list.
     */
    private static List<RecommendLiveItemModel> createAllLiveList(List<RecommendLiveItemModel> list, int index) {
        List<RecommendLiveItemModel> resultList = new ArrayList<>();
        for (int i = index; i < list.size(); i++) {
            RecommendLiveItemModel model = list.get(i);
            model.viewType = VIEW_TYPE_LIVE;
            resultList.add(resultList.size(), model);
        }
        return resultList;
    }

    /**
     * Pads to three category rows: null or 0 categories adds 3, 2 adds 1, and 3 or more adds none.
     * They go at the current end, after the all-categories row.
     */
    private static void createFakeCategory(List<RecommendLiveItemModel> resultList, RecModel model) {
        if (model.mCategorys == null || model.mCategorys.size() < 3) {
            int count = 3;
            if (model.mCategorys != null) {
                count -= model.mCategorys.size();
            }
            for (int i = 0; i < count; i++) {
                RecommendLiveItemModel itemModel = new RecommendLiveItemModel(VIEW_TYPE_FAKE_CATEGORY);
                resultList.add(resultList.size(), itemModel);
            }
        }
    }

    /**
     * Interleaves up to 4 real items with empty spacers, putting a spacer after each item except
     * the fourth. So 4 items give 7 entries ending in an item, and 2 items give item, spacer,
     * item, spacer. Inside a banner, items reuse VIEW_TYPE_FOLLOW and spacers VIEW_TYPE_HISTORY.
     */
    private static RecommendLiveItemModel createBannerModel(List<RecommendLiveItemModel> priorList) {
        RecommendLiveItemModel model = new RecommendLiveItemModel();
        model.viewType = VIEW_TYPE_BANNER;
        model.mBanners = new ArrayList<>();
        for (int i = 0; i < BANNER_SIZE && i < priorList.size(); i++) {
            RecommendLiveItemModel item = priorList.get(i);
            item.viewType = VIEW_TYPE_FOLLOW;
            model.mBanners.add(model.mBanners.size(), item);
            if (i != BANNER_SIZE - 1) {
                RecommendLiveItemModel emptyItem = new RecommendLiveItemModel();
                emptyItem.viewType = VIEW_TYPE_HISTORY;
                model.mBanners.add(model.mBanners.size(), emptyItem);
            }
        }

        return model;
    }

    private static RecommendLiveItemModel createAllCategoryModel() {
        return new RecommendLiveItemModel(VIEW_TYPE_ALL_CATEGORY);
    }

    /**
     * Used when there are no hot items: one blank item and one spacer, marked like a real banner's
     * entries.
     */
    private static RecommendLiveItemModel createFakeBannerModel() {
        RecommendLiveItemModel model = new RecommendLiveItemModel();
        model.viewType = VIEW_TYPE_BANNER;
        model.mBanners = new ArrayList<>();

        RecommendLiveItemModel item = new RecommendLiveItemModel();
        item.viewType = VIEW_TYPE_FOLLOW;
        model.mBanners.add(model.mBanners.size(), item);

        RecommendLiveItemModel emptyItem = new RecommendLiveItemModel();
        emptyItem.viewType = VIEW_TYPE_HISTORY;
        model.mBanners.add(model.mBanners.size(), emptyItem);

        return model;
    }

    /**
     * These three factories make rows that carry only a viewType; their live fields stay unset.
     */
    public static RecommendLiveItemModel createBackTopModel() {
        RecommendLiveItemModel model = new RecommendLiveItemModel();
        model.viewType = VIEW_TYPE_BACK_TO_TOP;
        return model;
    }

    public static RecommendLiveItemModel createLoadingModel() {
        RecommendLiveItemModel model = new RecommendLiveItemModel();
        model.viewType = VIEW_TYPE_LOADING;
        return model;
    }

    public static RecommendLiveItemModel createNetworkErrorModel() {
        RecommendLiveItemModel model = new RecommendLiveItemModel();
        model.viewType = VIEW_TYPE_NETWORK_ERROR;
        return model;
    }
}
