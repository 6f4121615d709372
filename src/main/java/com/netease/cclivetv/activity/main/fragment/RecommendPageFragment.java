/*
 * Shows a recommendation grid of live items on a TV screen and loads it in at most two pages per
 * refresh cycle. loadData2 requests the page named by pageIndex. The response is parsed off the
 * main thread and passed to applyRecModel. The first page replaces the list and records its ccids,
 * and the second page appends only unseen items plus a back-to-top item; pageIndex is then
 * advanced. All view changes from background work go through mainHandler. Lifecycle and focus
 * events are forwarded to the RecommendVideoPreview, and list actions are re-posted as CcEvent
 * codes on the default EventBus.
 */
package com.netease.cclivetv.activity.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.common.task.TaskExecutor;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpUtils;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.common.okhttp.call.HttpCall;
import com.netease.cc.common.tcp.event.base.CcEvent;
import com.netease.cc.utils.ApiClient;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.EventBusUtils;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.ThrottledClickListener;
import com.netease.cc.utils.UrlBuilder;
import com.netease.cc.tcp.ConnectResultEvent;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.preview.RecommendVideoPreview;
import com.netease.cclivetv.activity.category.SingleCategoryActivity;
import com.netease.cclivetv.activity.category.model.CategoryModel;
import com.netease.cclivetv.activity.channel.enterroom.EnterRoomBuilder;
import com.netease.cclivetv.activity.main.callback.RecommendItemListener;
import com.netease.cclivetv.activity.main.adapter.RecommendAdapter;
import com.netease.cclivetv.activity.main.model.RecModel;
import com.netease.cclivetv.activity.main.model.RecommendLiveItemModel;
import com.netease.cclivetv.activity.main.view.LiveStateLayout;
import com.netease.cclivetv.activity.main.view.RecommendRecyclerView;
import com.netease.cclivetv.constants.ApiUrls;
import com.netease.cclivetv.controller.uinfo.UserInfoManager;
import com.netease.cclivetv.widget.tvrecyclerView.TwoWayLayoutManager;
import com.netease.cclivetv.widget.tvrecyclerView.widget.MetroGridLayoutManager;
import com.netease.cclivetv.widget.tvrecyclerView.widget.SpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RecommendPageFragment extends BaseMainPageFragment implements RecommendItemListener {
    /**
     * Page number sent as the "page" parameter. It starts at 1, advances only after a response has
     * been applied, and is reset to 1 by loadData.
     */
    private int pageIndex = 1;
    /**
     * ccids already in the list. It is refilled from each first page and read by filterDuplicates
     * for the later page.
     */
    private Set<Integer> loadedCcids = new HashSet<>();
    /**
     * Keeps the first item seen for each ccid and records it as it goes, so repeats inside the
     * same input are dropped as well. Example: with loaded {10, 11} and input [11, 12, 12], it
     * returns [12] and loaded becomes {10, 11, 12}.
     */
    private List<RecommendLiveItemModel> filterDuplicates(List<RecommendLiveItemModel> ccids) {
        List<RecommendLiveItemModel> validCcids = new ArrayList<>();
        for(RecommendLiveItemModel model : ccids) {
            if(!loadedCcids.contains(model.ccid)) {
                validCcids.add(model);
                loadedCcids.add(model.ccid);
            }
        }
        return validCcids;
    }
    /**
     * Runs inside the TaskExecutor task from loadData2, so adapter changes are posted to
     * mainHandler. The first page is built with createRecList and later pages with createRecLive.
     */
    private void applyRecModel(RecModel recModel) {

        // Returns before pageIndex is advanced, so a response that arrives while the list field is
        // null leaves the page counter unchanged.
        if (mListRecommend == null) {
            return;
        }

        if (pageIndex == 1) {
            showContentState();
            final List<RecommendLiveItemModel> list = RecommendLiveItemModel.createRecList(recModel);
            // Cleared before refilling, so ccids from an earlier refresh cycle do not filter the
            // coming second page.
            loadedCcids.clear();
            for(RecommendLiveItemModel model : list) {
                loadedCcids.add(model.ccid);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setItems(list, true);
                }
            });
        } else {
            final List<RecommendLiveItemModel> list = filterDuplicates(RecommendLiveItemModel.createRecLive(recModel));
            // The back-to-top item is appended after filtering, so filterDuplicates never sees it.
            list.add(list.size(), RecommendLiveItemModel.createBackTopModel());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setItems(list, false);
                    mListRecommend.setOptimizeLayout(true);
                }
            });

        }
        // Example: the first response moves pageIndex from 1 to 2, and 2 > 2 is false, so more
        // data stays allowed. The second response moves it to 3, which turns more data off.
        pageIndex++;
        mListRecommend.setHasMoreData(pageIndex > 2 ? false : true);
    }

    @BindView(R.id.list_recommend)
    RecommendRecyclerView mListRecommend;

    private RecommendVideoPreview previewManager;
    private RecommendAdapter adapter;
    private SpacingDecoration itemDecoration;

    @BindView(R.id.layout_state)
    LiveStateLayout liveStateLayout;

    public static RecommendPageFragment newInstance() {
        return new RecommendPageFragment();
    }

    private HttpCall dataCall;

    /**
     * Bound to the main looper. onDestroyView clears every pending runnable on it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Called from onViewCreated and again from onScrollToTop to rebuild the list. The old
     * decoration is removed and the old preview released, so a repeat call does not keep them
     * alongside the new ones.
     */
    private void initRecyclerView() {
        liveStateLayout.setContentView(mListRecommend);
        liveStateLayout.setErrorRefreshClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Retry from the error view goes through loadData, which restarts at page 1.
                loadData();
            }
        });

        adapter = new RecommendAdapter(getActivity(), mListRecommend);
        adapter.setListener(this);
        if (null != itemDecoration) {
            mListRecommend.removeItemDecoration(itemDecoration);
        }
        mListRecommend.setRecommendItemListener(this);
        mListRecommend.setMemoryFocus(false);
        mListRecommend.setLoadingMore(false);
        mListRecommend.setHasMoreData(true);
        mListRecommend.setOptimizeLayout(false);
        itemDecoration = new SpacingDecoration(adapter);
        mListRecommend.addItemDecoration(itemDecoration);
        mListRecommend.setItemSpacing(AppResHelper.getDimensionPixelOffset2(R.dimen.margin_main_list_item), AppResHelper
                .getDimensionPixelOffset2(R.dimen.margin_main_list_item));
        mListRecommend.setPageMargins(AppResHelper.getDimensionPixelOffset2(R.dimen.margin_h_recommend_page), AppResHelper
                .getDimensionPixelOffset2(R.dimen.margin_h_recommend_page));
        mListRecommend.setAdapter(adapter);
        // The cast requires the list's layout manager to be a MetroGridLayoutManager.
        MetroGridLayoutManager manager = (MetroGridLayoutManager) mListRecommend.getLayoutManager();
        manager.setOnScrollStateListener(new MetroGridLayoutManager.OnScrollStateListener() {
            @Override
            public void onScrollStateChanged(int state) {
                // Once the last page has loaded, any positive scroll state switches optimized
                // layout on.
                if (state > 0 && !mListRecommend.hasMoreData()) {
                    mListRecommend.setOptimizeLayout(true);
                }
            }
        });

        if (previewManager != null) {
            previewManager.release();
        }
        previewManager = new RecommendVideoPreview(mListRecommend, adapter);

    }

    /**
     * The scroll listener belongs to a manager instance, so each new manager needs it attached
     * again.
     */
    private void setupLayoutManager() {
        if (mListRecommend != null) {
            mListRecommend.setLayoutManager(
                    new MetroGridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, 160, 16, 10));
            MetroGridLayoutManager manager = (MetroGridLayoutManager) mListRecommend.getLayoutManager();
            manager.setOnScrollStateListener(new MetroGridLayoutManager.OnScrollStateListener() {
                @Override
                public void onScrollStateChanged(int state) {
                    if (state > 0 && !mListRecommend.hasMoreData()) {
                        mListRecommend.setOptimizeLayout(true);
                    }
                }
            });
        }
    }

    private void loadData2() {

        // Stops a second request while one is marked as loading. After page 2 (pageIndex 3), calls
        // do nothing until loadData resets the page.
        if (!mListRecommend.hasMoreData() || mListRecommend.isLoadingMore()) {
            return;
        }

        // The previous call is cancelled before the new one is stored in dataCall.
        HttpUtils.cancel(dataCall);
        mListRecommend.setLoadingMore(true);

        prepareLoadingMore();
        Map<String, String> param = new HashMap<>(2);
        param.put("system", "androidtv");
        param.put("app_version", DeviceUtils.getAppVersionName(AppContext.getInstance()));
        param.put("sn", DeviceUtils.getDeviceIdPrefixed5());
        // Sends "0" when the user id is not valid.
        param.put("uid", StringUtils.isValid(UserInfoManager.getInstance().uid) ? UserInfoManager.getInstance().uid : "0");
        // Uses the current pageIndex, which has not yet been advanced for this request.
        param.put("page", String.valueOf(pageIndex));
        dataCall = ApiClient.executeRequest(UrlBuilder.toApiUrl(ApiUrls.hotRecPath), param, new HttpCallback() {
            @Override
            public void onResponse(final JSONObject json, int i) {
                // Parsing and applying run as a background task, and the loading flag is cleared
                // on the main thread once they are done.
                if (json.optJSONObject("data") != null) {
                    // On later pages this drops the item that prepareLoadingMore appended. When
                    // data is missing, onLoadFailed does the removal instead.
                    removeLoadingItem();
                }
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject dataJson = json.optJSONObject("data");
                        if (null != dataJson) {
                            RecModel recModel = JsonModel.parseObject(dataJson, RecModel.class);
                            applyRecModel(recModel);
                        } else {
                            // pageIndex was not advanced on this path, so page 1 still selects the
                            // full-page error state.
                            onLoadFailed(pageIndex == 1);
                        }
                        // Cleared only after applying or failing, so the guard in loadData2 blocks
                        // new requests until then.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListRecommend != null) {
                                    mListRecommend.setLoadingMore(false);
                                }
                            }
                        });
                    }
                });

            }

            @Override
            public void onError(Exception error, int statusCode) {
                // viewDestroyed is checked first so the view fields are not used after the view is
                // gone.
                if (viewDestroyed) {
                    return;
                }
                onLoadFailed(pageIndex == 1);
                // Unlike the success path, the loading flag is cleared directly in the callback.
                mListRecommend.setLoadingMore(false);
            }
        });
    }

    /**
     * Acts only on page 1, because later pages keep the content view already shown.
     */
    private void showContentState() {
        if (pageIndex == 1) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (liveStateLayout != null) {
                        liveStateLayout.showContent();
                    }
                }
            });
        }
    }

    /**
     * Runs synchronously in loadData2 before the request is sent. On later pages the trailing item
     * is removed first, so repeated attempts after a network-error item do not stack placeholders.
     */
    private void prepareLoadingMore() {
        if (pageIndex == 1) {
            // load first page, 显示加载数据界面
            if (liveStateLayout != null) {
                liveStateLayout.showLoading();
            }
        } else {
            // 加载更多界面
            removeLoadingItem();
            adapter.addItem(RecommendLiveItemModel.createLoadingModel());
        }

    }

    /**
     * Reached from the runnable posted by onLoadFailed, so the error view appears on a later pass
     * of the main loop.
     */
    private void showErrorState() {
        if (pageIndex == 1) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (liveStateLayout != null) {
                        liveStateLayout.showError();
                    }
                }
            });
        }
    }

    /**
     * Removes the adapter's last item unless its viewType is 5, and tells the list of the removal.
     * Does nothing on a null or empty list, and only the last item is ever checked.
     */
    private void removeLoadingItem() {
        List<RecommendLiveItemModel> list = adapter.getItems();
        if (list != null && list.size() > 0) {
            RecommendLiveItemModel lastItem = list.get(list.size() - 1);
            if (lastItem.viewType != 5) {
                list.remove(lastItem);
                adapter.notifyItemRemoved(list.size());
            }
        }
    }

    @Override
    public void onRecommendItemClick(RecommendLiveItemModel model) {
        EnterRoomBuilder.enterRoom(getActivity(), model);
    }

    /**
     * Failure path. Page 1 switches the whole page state through showErrorState, and later pages
     * replace the trailing item with a network-error item.
     */
    public void onLoadFailed(final boolean isFirstPage) {
        // Posted because onLoadFailed is also called from the background task in loadData2.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFirstPage) {
                    showErrorState();
                } else {
                    removeLoadingItem();
                    adapter.addItem(RecommendLiveItemModel.createNetworkErrorModel());
                }
            }
        });
    }

    @Override
    public void onRecommendItemFocus(RecommendLiveItemModel model) {

        if (previewManager != null) {
            previewManager.setLiveItem(model);
        }

    }

    @Override
    public void loadData() {
        // Playback stops before the list is rebuilt.
        if (previewManager != null) {
            previewManager.stopPlayer();
        }
        if (mListRecommend != null) {
            pageIndex = 1;
            // Each reload gets a fresh layout manager with its scroll listener.
            setupLayoutManager();
            mListRecommend.setHasMoreData(true);
            mListRecommend.setOptimizeLayout(false);
            // Does nothing if a request is still marked as loading, because loadData2 checks
            // isLoadingMore.
            loadData2();
        }
    }

    @Override
    public void onRecommendCategoryClick(RecommendLiveItemModel model) {
        // Copies the cover, game name and game type into a CategoryModel, which is passed under
        // the key "category_model".
        CategoryModel gameInfo = new CategoryModel();
        gameInfo.cover = model.cover;
        gameInfo.gameName = model.gamename;
        gameInfo.gametype = model.gametype;
        Intent it = new Intent(getActivity(), SingleCategoryActivity.class);
        it.putExtra("category_model", gameInfo);
        startActivity(it);
    }

    @Override
    public void onMoreClick() {
        // These list actions are not handled here. Each posts a CcEvent code on the default
        // EventBus: 2 for more, 3 for refresh, 1 for load more and 4 after scrolling to top.
        EventBus.getDefault().post(new CcEvent(2));
    }

    @Override
    public void onRecommendLiveClick(RecommendLiveItemModel model) {
        EnterRoomBuilder.enterRoom(getActivity(), model);
    }

    @Override
    public void onRefresh() {
        EventBus.getDefault().post(new CcEvent(3));
    }

    @Override
    public void onLoadMore() {
        EventBus.getDefault().post(new CcEvent(1));
    }

    @Override
    public void onScrollToTop() {
        // When the first visible position is already 0, it only scrolls there. Otherwise it
        // rebuilds the list.
        MetroGridLayoutManager layoutManager = (MetroGridLayoutManager) mListRecommend.getLayoutManager();
        int firstVisi = layoutManager.getFirstVisiblePosition();
        if (firstVisi == 0) {
            mListRecommend.scrollToPositionWithOffset(0, 0);
        } else {
            // rebuild the list with a fresh layout manager and the current items
            final List<RecommendLiveItemModel> items = adapter.getItems();
            mListRecommend.setLayoutManager(
                    new MetroGridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, 160, 16, 10));
            initRecyclerView();

            // initRecyclerView sets more data to true, so the page state is restored here.
            // Example: pageIndex 3 gives false.
            mListRecommend.setHasMoreData(pageIndex > 2 ? false : true);
            adapter.setItems(items, true);
        }

        // A zero delay still posts event 4 after the current main-loop work, including the
        // rebuild, has finished.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new CcEvent(4));
            }
        }, 0);
    }

    @Override
    public void onErrorRetry() {
        // Calls loadData2 with the current pageIndex, unlike loadData. A failed page 2 therefore
        // retries page 2.
        loadData2();
    }

    @Override
    public void onEmptyClick() {
        loadData2();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.info("RecommendPageFragment", "onAttach", true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recommend_page, container, false);
        // The unbinder is kept in the base class. ButterKnife.bind fills both @BindView fields
        // through RecommendPageFragment_ViewBinding.
        unbinder = ButterKnife.bind(this, root);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Matches the register call in onViewCreated.
        EventBusUtils.unregister(this);

        HttpUtils.cancel(dataCall);
        // A null token removes every pending runnable, so none of them touch the adapter after the
        // view is destroyed.
        mainHandler.removeCallbacksAndMessages(null);
        if (previewManager != null) {
            previewManager.release();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.info("RecommendPageFragment", "onDetach", true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectResultEvent result) {
        // Only a result of 0 continues to the preview.
        if (result.result != 0) {
            return;
        }

        // A hidden fragment does not resume the preview.
        if(isHidden()) return;

        if (previewManager != null) {
            previewManager.onVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (previewManager != null) {
            previewManager.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (previewManager != null) {
            previewManager.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the preview while hidden. onHiddenChanged forwards visibility changes instead.
        if(isHidden()) return;
        if (previewManager != null) {
            previewManager.onResume();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBusUtils.register(this);
        // initRecyclerView must run before loadData2, which reads list state and uses the adapter.
        initRecyclerView();
        loadData2();
    }
}
