/*
 * Shows every live stream in a four-column grid and loads fifty entries per page from the server
 * as focus nears the end. loadPage sends the request for the current page. Its callback parses
 * live_list and drops entries whose ccid was already seen. Then, on the main thread, it either
 * appends the page and advances page, or shows the empty state, the end footer or an error. The
 * list's loading flag gates loadPage. A single trailing footer item (loading, network error or
 * back-to-top) is removed by removeFooter before each new one is added. loadData and the
 * error-refresh button restart from page one.
 */
package com.netease.cclivetv.activity.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpUtils;
import com.netease.cc.common.okhttp.call.HttpCall;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.common.tcp.event.base.CcEvent;
import com.netease.cc.utils.ApiClient;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DensityUtil;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.ThrottledClickListener;
import com.netease.cc.utils.UrlBuilder;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.channel.enterroom.EnterRoomBuilder;
import com.netease.cclivetv.activity.main.adapter.AllLiveListAdapter;
import com.netease.cclivetv.activity.main.callback.LiveItemActionListener;
import com.netease.cclivetv.activity.main.fragment.BaseMainPageFragment;
import com.netease.cclivetv.activity.main.model.AllLiveItemModel;
import com.netease.cclivetv.activity.main.model.LiveItemModel;
import com.netease.cclivetv.activity.main.view.HoverAnimationUtils;
import com.netease.cclivetv.activity.main.view.LiveStateLayout;
import com.netease.cclivetv.constants.ApiUrls;
import com.netease.cclivetv.controller.uinfo.UserInfoManager;
import com.netease.cclivetv.prefs.AppConfig;
import com.netease.cclivetv.widget.tvrecyclerView.TwoWayLayoutManager;
import com.netease.cclivetv.widget.tvrecyclerView.widget.StaggeredGridLayoutManager;
import com.netease.cclivetv.widget.tvrecyclerView.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class AllLiveListFragment extends BaseMainPageFragment
        implements LiveItemActionListener {

    /**
     * Spacings are given in dp and converted to pixels for the current density; for example, 20 dp
     * becomes 40 px at density 2.
     */
    public static final int ITEM_SPACING_H = DensityUtil.dip2px(AppContext.getInstance(), 20.0F);
    public static final int ITEM_SPACING_V = DensityUtil.dip2px(AppContext.getInstance(), 25.0F);
    public static final int PADDING_CATEGORY_LEFT = AppResHelper.getDimensionPixelOffset2(R.dimen.padding_single_category_left);
    public static final int PADDING_CATEGORY_RIGHT = AppResHelper.getDimensionPixelOffset2(R.dimen.padding_single_category_right);

    private static final String TAG = "AllLiveListFragment";

    @BindView(R.id.list_live)
    TvRecyclerView mListLive;

    @BindView(R.id.layout_state)
    LiveStateLayout liveStateLayout;

    private AllLiveListAdapter adapter;

    /**
     * Next page to request, starting at 1. It advances only after a page that adds entries, so a
     * retry asks for the same page again. page == 1 also decides whether loading, error and empty
     * states use the full-screen layout or a footer.
     */
    private int page = 1;

    private HttpCall httpCall;
    private Subscription subscription;

    /**
     * ccids shown since the last first-page load. The set is shared across pages so an entry
     * repeated on a later page is skipped.
     */
    private Set<Integer> ccidSet = new HashSet<>();

    /**
     * Keeps the first occurrence of each ccid, in order, and logs the rest; for example, ccids [5,
     * 7, 5] give [5, 7]. Because page is read here, a first-page load always starts from an empty
     * set.
     */
    private List<AllLiveItemModel> filterDuplicates(List<AllLiveItemModel> list) {
        if (page == 1) {
            ccidSet.clear();
        }
        List<AllLiveItemModel> result = new ArrayList<>();
        for (AllLiveItemModel item : list) {
            if (!ccidSet.contains(item.ccid)) {
                result.add(item);
                ccidSet.add(item.ccid);
            } else {
                Log.c(TAG, "repeat live ccid = " + item.ccid);
            }
        }
        return result;
    }

    /**
     * Both setters do nothing once the view is unbound and mListLive is null.
     */
    private void updateLoadingMore(boolean value) {
        if (mListLive != null) {
            mListLive.setLoadingMore(value);
        }
    }

    private void updateHasMore(boolean value) {
        if (mListLive != null) {
            mListLive.setHasMoreData(value);
        }
    }

    private void setupList() {
        // Four columns and the three gaps between them share the width left after the side
        // paddings. For example, a 1920 px screen with 60 px paddings and 25 px spacing gives
        // (1920 - 120 - 75) / 4 = 431 px. The cover height is then 431 / 1.7777778 ≈ 242 px, a
        // 16:9 cover.
        int cellWidth = (DeviceUtils.getScreenWidth(AppContext.getInstance()) - PADDING_CATEGORY_LEFT - PADDING_CATEGORY_RIGHT - 3 * ITEM_SPACING_V) / 4;
        adapter = new AllLiveListAdapter(mListLive, this);
        adapter.setCoverSize(
                cellWidth,
                (int) (cellWidth / 1.7777778F)
        );
        adapter.setListener(this);

        mListLive.setMemoryFocus(false);
        mListLive.setLayoutManager(new StaggeredGridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, 4, 1));
        mListLive.setItemSpacing(ITEM_SPACING_H, ITEM_SPACING_V);
        mListLive.setSelectedItemAtCentered(true);
        mListLive.setLoadMoreBeforehandCount(8);
        mListLive.setAdapter(adapter);
        mListLive.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                if (adapter != null) {
                    adapter.setItemFocused(itemView, false);
                }
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                if (adapter != null) {
                    adapter.setItemFocused(itemView, true);
                    // 焦点接近列表末尾时加载下一页
                    if (mListLive.hasMoreData() && !mListLive.isLoadingMore()
                            && position >= adapter.getItemCount() - 9) {
                        loadPage();
                    }
                }
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {

            }
        });
        mListLive.setOnInBorderKeyEventListener(new TvRecyclerView.OnInBorderKeyEventListener() {
            @Override
            public boolean onInBorderKeyEvent(int direction, View focused) {
                // Up at the top edge posts CcEvent(4) and consumes the key. Left and right only
                // shake the focused card and return false, so the key stays unconsumed.
                switch (direction) {
                    case View.FOCUS_UP:
                        EventBus.getDefault().post(new CcEvent(4));
                        return true;
                    case View.FOCUS_LEFT:
                        HoverAnimationUtils.shakeTranslation(focused, true);
                        break;
                    case View.FOCUS_RIGHT:
                        HoverAnimationUtils.shakeTranslation(focused, false);
                        break;
                    default:
                }
                return false;
            }
        });
    }

    private void setupStateLayout() {
        liveStateLayout.setContentView(mListLive);
        liveStateLayout.setErrorRefreshClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The error view appears only after a first-page failure, so the refresh restarts
                // at page 1.
                page = 1;
                loadPage();
            }
        });
        liveStateLayout.setEmptyTips(AppResHelper.getString(R.string.text_live_empty), null);
    }

    private void loadPage() {
        // Keeps one page request at a time. loadData clears this flag first, so a reset is not
        // blocked.
        if (mListLive.isLoadingMore()) {
            return;
        }

        // Any earlier call is cancelled before a new one replaces httpCall.
        HttpUtils.cancel(httpCall);
        showLoadingFooter();
        updateLoadingMore(true);

        Map<String, String> args = new HashMap<>(5);
        args.put("page", String.valueOf(page));
        args.put("size", String.valueOf(50));
        args.put("system", "androidtv");
        args.put("app_version", DeviceUtils.getAppVersionName(AppContext.getInstance()));
        // Without a valid uid, "0" is sent in its place.
        args.put("uid", StringUtils.isValid(UserInfoManager.getInstance().uid) ?
                UserInfoManager.getInstance().uid : "0");

        httpCall = ApiClient.executeRequest(
                UrlBuilder.toApiUrl(ApiUrls.allLivePath),
                args,
                new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject result, int errno) {
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            final JSONArray liveArray = data.optJSONArray("live_list");
                            if (liveArray != null) {
                                // Parsing and filtering run when subscribe is called, on whatever
                                // thread delivers this callback. observeOn only moves the results
                                // to the main thread.
                                subscription = Observable.create(new Observable.OnSubscribe<List<AllLiveItemModel>>() {
                                    @Override
                                    public void call(Subscriber<? super List<AllLiveItemModel>> subscriber) {
                                        List<AllLiveItemModel> list = JsonModel.parseArray(liveArray, AllLiveItemModel.class);
                                        subscriber.onNext(filterDuplicates(list));
                                    }
                                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<AllLiveItemModel>>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        updateLoadingMore(false);
                                        // A parse or filter error is handled like a network
                                        // failure for the current page.
                                        onLoadFailed(page == 1);
                                    }

                                    @Override
                                    public void onNext(List<AllLiveItemModel> models) {
                                        updateLoadingMore(false);
                                        // An empty result after filtering counts as the end even
                                        // when the server sent entries. A later page made only of
                                        // ccids already shown ends with the back-to-top footer.
                                        if (models.size() > 0) {
                                            updateList(models, page == 1);
                                            // page is incremented after updateList, so
                                            // updateList's clear flag still sees the page just
                                            // loaded.
                                            page++;
                                        } else {
                                            if (page == 1) {
                                                showEmptyList();
                                            } else {
                                                showNoMoreData();
                                            }
                                        }
                                    }
                                });

                                addSubscription(subscription);
                                return;
                            }
                        }
                        // Without the data object or its live list, the load ends as a failure.
                        if (!viewDestroyed) {
                            updateLoadingMore(false);
                            onLoadFailed(page == 1);
                        }
                    }

                    @Override
                    public void onFailure(Exception e, int errno) {
                        if (!viewDestroyed) {
                            updateLoadingMore(false);
                            onLoadFailed(page == 1);
                        }
                    }
                }
        );

    }

    /**
     * Removes the last item only when its mViewType is not 0. Every footer is added right after a
     * call to this method, so at most one footer sits at the end. It edits the list returned by
     * the adapter directly.
     */
    private void removeFooter() {
        List<AllLiveItemModel> items = adapter.getItems();
        if (items != null && items.size() > 0) {
            AllLiveItemModel lastModel = items.get(items.size() - 1);
            if (lastModel.mViewType != 0) {
                items.remove(lastModel);
            }
        }
    }

    /**
     * Page 1 uses the full-screen loading view. Later pages add a loading item at the end of the
     * grid instead.
     */
    private void showLoadingFooter() {
        if (page == 1 && liveStateLayout != null) {
            liveStateLayout.showLoading();
        } else if (page > 1) {
            removeFooter();
            adapter.addItem(AllLiveItemModel.createLoadingModel());
        }
    }

    private void showErrorState() {
        if (page == 1 && liveStateLayout != null) {
            liveStateLayout.showError();
        }
    }

    private void showEmptyState() {
        if (page == 1 && liveStateLayout != null) {
            liveStateLayout.showEmpty();
        }
    }

    /**
     * Reads the current items before setupList replaces the adapter, layout manager and listeners,
     * then feeds those items back with clear set.
     */
    @Override
    public void onBackToTopClick() {
        EventBus.getDefault().post(new CcEvent(4));
        AppConfig.setContextInt(AppContext.getInstance(), 3);
        List<AllLiveItemModel> models = adapter.getItems();
        setupList();
        adapter.updateItems(models, true);
    }

    @Override
    public void onLiveItemClick(LiveItemModel model) {
        if (model != null) {
            EnterRoomBuilder.enterRoom(getActivity(), model);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_live_list, container, false);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unsubscribeAll();
        HttpUtils.cancel(httpCall);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList();
        setupStateLayout();
        loadPage();
    }

    public void updateList(List<AllLiveItemModel> list, boolean clear) {
        if (liveStateLayout != null) {
            // Drops the loading footer before the new entries arrive, so it does not end up in the
            // middle of the grid. With clear, the page replaces the old items.
            removeFooter();
            liveStateLayout.showContent();
            adapter.updateItems(list, clear);
        }
    }

    /**
     * A first-page failure shows the error view. A later failure ends the grid with a
     * network-error item. page is left unchanged, so onRetryClick asks for the same page.
     */
    public void onLoadFailed(boolean firstPage) {
        if (firstPage) {
            showErrorState();
        } else {
            // 上拉失败时候
            removeFooter();
            adapter.addItem(AllLiveItemModel.createNetworkErrorModel());
        }
    }

    @Override
    public void onRetryClick() {
        loadPage();
    }

    @Override
    public void loadData() {
        // Order matters. The old call and parse are stopped and the loading flag is cleared before
        // loadPage, whose early return would otherwise skip the reload while a page is loading.
        page = 1;
        updateHasMore(true);
        HttpUtils.cancel(httpCall);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        updateLoadingMore(false);
        loadPage();
    }

    public void showEmptyList() {
        showEmptyState();
    }

    /**
     * Clearing hasMoreData stops the selection listener from loading more pages, and the grid ends
     * with a back-to-top item.
     */
    public void showNoMoreData() {
        Log.b(TAG, "onNoMoreData");
        if (mListLive != null) {
            updateHasMore(false);
            removeFooter();
            adapter.addItem(AllLiveItemModel.createBackToTopModel());
        }
    }
}
