/*
 * Pages live streams of one category into a four-column grid, fetched 50 at a time.
 * requestLiveList sends the category and page number, turns the "data" array into entries through
 * an Rx chain, drops entries whose ccid was already shown, and then either appends the entries and
 * advances page or switches to the empty or error state. On page 1 these states take the full
 * screen through LiveStateLayout. Later pages instead show a single trailing footer entry
 * (loading, retry, spacer or title), which removeFooterItem swaps before each new footer. Focus
 * near the end of the list requests the next page, and loadData starts over from page 1. The
 * source argument changes how the border keys, the first selection and the end-of-list footer
 * behave.
 */
package com.netease.cclivetv.activity.category.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.common.okhttp.call.HttpCall;
import com.netease.cc.common.tcp.event.base.CcEvent;
import com.netease.cc.rx.SchedulerTransformers;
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
import com.netease.cclivetv.prefs.UserSettings;
import com.netease.cclivetv.activity.category.adapter.CategoryLiveAdapter;
import com.netease.cclivetv.activity.category.model.CategoryEntry;
import com.netease.cclivetv.activity.main.callback.LiveItemActionListener;
import com.netease.cclivetv.activity.main.fragment.BaseMainPageFragment;
import com.netease.cclivetv.activity.main.model.LiveItemModel;
import com.netease.cclivetv.activity.main.view.LiveStateLayout;
import com.netease.cclivetv.constants.ApiUrls;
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
import rx.functions.Action1;

public class SingleCategoryFragment extends BaseMainPageFragment {
    private static final String TAG = "SingleCategoryFragment";

    private static final int spanCount = 4;

    private static final int horizontalSpacing = DensityUtil.dpToPx(AppContext.getInstance(), 20);

    private static final int verticalSpacing = DensityUtil.dpToPx(AppContext.getInstance(), 25);

    //    左边距
    private static final int paddingLeft = AppResHelper.getDimensionPixelOffset2(R.dimen.padding_single_category_left);

    //    右边距
    private static final int paddingRight = AppResHelper.getDimensionPixelOffset2(R.dimen.padding_single_category_right);

    @BindView(R.id.list_category_live)
    TvRecyclerView mCategoryLiveList;

    @BindView(R.id.layout_state)
    LiveStateLayout liveStateLayout;

    private Subscription subscription;

    private String category;

    private CategoryLiveAdapter adapter;

    /**
     * This is the next page to request. It starts at 1 and advances only after a page that yields
     * at least one new entry.
     */
    private int page = 1;

    private HttpCall httpCall;

    /**
     * Holds the ccids of every entry already added across pages, so the same stream is not shown
     * twice.
     */
    private Set<Integer> loadedCcids = new HashSet<>();

    /**
     * Read from the "source" argument. 0 and 1 are the values the code checks to choose the
     * up-key, selection and footer behaviour.
     */
    public int source;

    private int pendingCount = 0;

    public static SingleCategoryFragment newInstance(String category, int source) {
        SingleCategoryFragment fragment = new SingleCategoryFragment();
        Bundle args = new Bundle();
        args.putString("category_model", category);
        args.putInt("source", source);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * 处理数据结构
     */
    private List<CategoryEntry> toCategoryItems(List<LiveItemModel> liveItemModels) {
        // The set is cleared when a page-1 result is parsed, so after a refresh the duplicate
        // check starts again from nothing.
        if (page == 1) {
            loadedCcids.clear();
        }

        List<CategoryEntry> categoryEntryList = new ArrayList<>();
        for (LiveItemModel liveItemModel : liveItemModels) {
            // Duplicates within one page or across pages are logged and skipped. If every item is
            // a duplicate, the result is empty and the caller treats it as the end of the list.
            if (loadedCcids.contains(liveItemModel.ccid)) {
                Log.c(TAG, "repeat live ccid = " + liveItemModel.ccid);
            } else {
                categoryEntryList.add(CategoryEntry.createLive(liveItemModel));
                loadedCcids.add(liveItemModel.ccid);
            }
        }

        return categoryEntryList;
    }

    private void setLoadingMore(boolean loadingMore) {
        if (mCategoryLiveList != null) {
            mCategoryLiveList.setLoadingMore(loadingMore);
        }
    }

    private void showLiveList(List<CategoryEntry> categoryEntryList) {
        if (liveStateLayout != null) {
            removeFooterItem();
            liveStateLayout.showContent();
            // A page-1 result also passes true as the second argument, the same flag
            // onBackToTopClick uses when it refills the list from scratch.
            adapter.setItems(categoryEntryList, page == 1);
            if (source == 1 && page == 1) {
                mCategoryLiveList.setSelection(0);
            }

            // Each non-empty page turns paging back on, even after an earlier error had turned it
            // off.
            setHasMoreData(true);
        }
    }

    private void setHasMoreData(boolean hasMoreData) {
        if (mCategoryLiveList != null) {
            mCategoryLiveList.setHasMoreData(hasMoreData);
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = bundle.getString("category_model");
            source = bundle.getInt("source");
        }
    }

    private void setupList() {
        // The width left after the two paddings and three 25dp gaps is split over spanCount
        // columns. For example, a 1920 px screen with 60 px paddings at density 1 gives
        // (1920-120-75)/4 = 431 px, and a 16:9 height of 242 px.
        int columnWidth = (DeviceUtils.getScreenWidth(AppContext.getInstance())
                - paddingLeft
                - paddingRight
                - verticalSpacing * (spanCount - 1)) / spanCount;

        // The adapter takes source, so readArguments must run before this method.
        adapter = new CategoryLiveAdapter(mCategoryLiveList, source);
        adapter.setLayoutSpans(columnWidth, (int) (columnWidth / 1.7777778f), spanCount);

        adapter.setMoreListener(new LiveItemActionListener() {
            @Override
            public void onRetryClick() {
                requestLiveList();
            }

            @Override
            public void onBackToTopClick() {
                // Rebuilding calls setupList again, which creates a new adapter, layout manager
                // and listeners, and then refills the new adapter with the old items.
                EventBus.getDefault().post(new CcEvent(4));

                // rebuild the list and put the current items back into the new adapter
                if (adapter != null) {
                    // The items are taken before setupList replaces adapter; afterwards adapter
                    // refers to the new, empty instance.
                    List<CategoryEntry> entry = adapter.getItems();
                    setupList();
                    adapter.setItems(entry, true);
                }

            }

            @Override
            public void onLiveItemClick(LiveItemModel liveItemModel) {

            }
        });

        TwoWayLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, spanCount, 1);

        mCategoryLiveList.setLayoutManager(gridLayoutManager);
        mCategoryLiveList.setSpacing(horizontalSpacing, verticalSpacing);
        mCategoryLiveList.setSelectedItemAtCentered(true);
        mCategoryLiveList.setLoadMoreBeforehandCount(8);
        mCategoryLiveList.setAdapter(adapter);

        mCategoryLiveList.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View view, int position) {

                if (adapter != null && mCategoryLiveList != null) {
                    adapter.onItemFocusChanged(view, position, true);

                    // With 50 items loaded, focus on position 41 or later requests the next page,
                    // unless paging is off or a request is already running.
                    if (mCategoryLiveList.hasMoreData()
                            && !mCategoryLiveList.isLoadingMore()
                            && position >= adapter.getItemCount() - 9) {
                        requestLiveList();
                    }
                }
            }

            @Override
            public void onItemPreSelected(TvRecyclerView parent, View view, int position) {
                if (adapter != null) {
                    adapter.onItemFocusChanged(view, position, false);
                }
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View view, int position) {

            }
        });

        mCategoryLiveList.setOnInBorderKeyEventListener(new TvRecyclerView.OnInBorderKeyEventListener() {
            @Override
            public boolean onInBorderKeyEvent(int direction, View focused) {
                // When source is 0, an up key at the top border is consumed and CcEvent(4) is
                // posted. For other sources, focus is left to move normally.
                if (direction == View.FOCUS_UP && source == 0) {
                    EventBus.getDefault().post(new CcEvent(4));
                    return true;
                }
                return false;
            }
        });
    }

    private void setupStateLayout() {
        liveStateLayout.setContentView(mCategoryLiveList);

        liveStateLayout.setErrorRefreshClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Retrying from the full-screen error restarts at page 1.
                loadData();
                EventBus.getDefault().post(new CcEvent(4));
            }
        });

        liveStateLayout.setEmptyTips(AppResHelper.getString2(R.string.text_live_empty, new Object[0]), null);
    }

    private void requestLiveList() {

        // showLoadingState sets the loading flag, so a second call made while a request is running
        // returns here. loadData clears the flag first, so a refresh always gets through.
        if (mCategoryLiveList.isLoadingMore()) {
            return;
        }

        // Cancelling the earlier call keeps a late reply for an older page from reaching the
        // callbacks.
        if (httpCall != null) {
            httpCall.cancel();
        }

        final Map<String, String> params = new HashMap<>();
        params.put("gametype", category);

        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(50));
        params.put("app_version", DeviceUtils.getAppVersionName(AppContext.getInstance()));
        params.put("system", "androidtv");

        final String sessionId = UserSettings.getUserSessionId();
        // The uid parameter is sent only when a valid session id exists.
        if (StringUtils.isValid(sessionId)) {
            params.put("uid", sessionId);
        }

        showLoadingState();

        httpCall = ApiClient.executeRequest(UrlBuilder.toApiUrl(ApiUrls.liveByTagPath), params, new HttpCallback() {
            @Override
            public void onError(Exception error, int statusCode) {
                Log.b(TAG, "requestLiveListData error : " + error, false);
                // Once the view is destroyed, no views are touched.
                if (!viewDestroyed) {
                    showErrorState();

                    setLoadingMore(false);
                }
            }

            @Override
            public void onSuccess(JSONObject result, int statusCode) {
                if (result != null) {
                    final JSONArray data = result.optJSONArray("data");
                    // The subscription is kept so loadData can unsubscribe a pending parse, and
                    // addSubscription ties it to the fragment's lifecycle.
                    subscription = Observable.create(new Observable.OnSubscribe<List<CategoryEntry>>() {
                        @Override
                        public void call(Subscriber<? super List<CategoryEntry>> subscriber) {
                            List<LiveItemModel> liveItemModels = JsonModel.parseArray(data, LiveItemModel.class);
                            subscriber.onNext(toCategoryItems(liveItemModels));
                        }
                    }).compose(SchedulerTransformers.<List<CategoryEntry>>getTransformer()).subscribe(new Action1<List<CategoryEntry>>() {
                        @Override
                        public void call(List<CategoryEntry> categoryEntryList) {
                            // A non-empty result is shown and advances page. An empty result,
                            // including one made only of duplicates, shows the empty state
                            // instead. Both paths clear the loading flag.
                            if (categoryEntryList != null && categoryEntryList.size() > 0) {
                                showLiveList(categoryEntryList);
                                page++;
                            } else {
                                showEmptyState();
                            }

                            setLoadingMore(false);
                        }
                    });

                    addSubscription(subscription);

                } else {
                    showErrorState();
                    setLoadingMore(false);
                }
            }
        });
    }

    private void showNoMoreItem() {
        Log.b(TAG, "onNoMoreData");
        if (liveStateLayout != null) {
            //                隐藏footer
            removeFooterItem();

            // At the end of the list, source 0 appends a spacer and any other source appends a "no
            // more" title.
            if (source == 0) {
                adapter.addItem(CategoryEntry.createSpacer());
            } else {
                adapter.addItem(CategoryEntry.createTitle(AppResHelper.getString2(R.string.text_single_category_live_no_more, new Object[0])));
            }
        }
    }

    private void removeFooterItem() {
        List<CategoryEntry> list = adapter.getItems();
        if (list != null && list.size() > 0) {
            CategoryEntry entity = list.get(list.size() - 1);
            // Only the last entry is checked, and it counts as a footer when its type is not 0. At
            // most one footer is removed, so footers must never be stacked.
            if (entity.type != 0) {
                list.remove(entity);
            }
        }
    }

    private void showLoadingState() {
        setLoadingMore(true);
        // On page 1 the whole screen shows loading. On later pages, or if the layout is gone, a
        // loading footer replaces any earlier footer.
        if (page == 1 && liveStateLayout != null) {
            liveStateLayout.showLoading();
        } else {
            removeFooterItem();
            adapter.addItem(CategoryEntry.createLoading());
        }
    }

    private void showErrorState() {
        if (page == 1 && liveStateLayout != null) {
            liveStateLayout.showError();
        } else {
            removeFooterItem();
            adapter.addItem(CategoryEntry.createMore());
        }

        // After an error, focus no longer triggers paging until a later page succeeds.
        setHasMoreData(false);
    }

    private void showEmptyState() {
        if (page == 1 && liveStateLayout != null) {
            liveStateLayout.showEmpty();
        } else {
            showNoMoreItem();
        }

        setHasMoreData(false);
    }

    @Override
    public void loadData() {
        // Resetting page means the next result replaces the list and clears the ccid set.
        page = 1;
        if (subscription != null) {
            subscription.unsubscribe();
        }
        setLoadingMore(false);
        requestLiveList();
        // The list scrolls back to the top together with the reload.
        mCategoryLiveList.scrollToPositionWithOffset(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_category, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling here stops the HTTP callbacks from running against a view that has been
        // destroyed.
        if (httpCall != null) {
            httpCall.cancel();

            httpCall = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters: bind the views, read the arguments (the adapter needs source), build
        // the list, attach the state layout to it, then request page 1.
        super.onViewCreated(view, savedInstanceState);

        unbinder = ButterKnife.bind(this, view);
        readArguments();

        setupList();

        setupStateLayout();

        requestLiveList();
    }
}
