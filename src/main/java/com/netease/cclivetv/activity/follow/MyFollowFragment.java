/*
 * Loads a paged list of live channels from the follow-lives API into a four-column TV grid,
 * sending the session uid when there is one. requestLiveList fetches 50 items per page inside an
 * rx Observable, and buildItems drops channels whose ccid was already shown. The subscriber then
 * either shows the items and advances currentPage, or switches to an empty, no-more or error
 * state. currentPage decides every display branch: page 1 uses the full-view LiveStateLayout
 * states and replaces the list, while later pages use a single footer item at the end of the
 * adapter. Selecting an item near the end requests the next page, guarded by the list's
 * hasMoreData and loading flags.
 */
package com.netease.cclivetv.activity.follow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpUtils;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.common.okhttp.call.HttpCall;
import com.netease.cc.rx.BaseRxFragment;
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
import com.netease.cclivetv.activity.main.callback.LiveItemActionListener;
import com.netease.cclivetv.activity.main.model.LiveItemModel;
import com.netease.cclivetv.activity.main.view.HoverAnimationUtils;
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

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class MyFollowFragment extends BaseRxFragment {

    private static final String TAG = "MyFollowFragment";

    /**
     * Converted from dp once, when the class is initialised. ITEM_SPACING_V is also used as the
     * column gap in initList's width calculation.
     */
    private static final int ITEM_SPACING_H = DensityUtil.dip2px(AppContext.getInstance(), 20.0f);
    private static final int ITEM_SPACING_V = DensityUtil.dip2px(AppContext.getInstance(), 25.0f);
    private static final int LEFT_PADDING = DensityUtil.dip2px(AppContext.getInstance(), 45.0f);
    private static final int RIGHT_PADDING = DensityUtil.dip2px(AppContext.getInstance(), 45.0f);

    @BindView(R.id.list_follow_live)
    TvRecyclerView mFollowLiveList;

    @BindView(R.id.layout_state)
    LiveStateLayout liveStateLayout;

    private MyFollowLiveListAdapter adapter;

    /**
     * Holds the ccids already placed in the list since page 1 was last loaded. Loading page 1
     * again clears it, so duplicates are only filtered within one run of pages.
     */
    private Set<Integer> loadedCcids = new HashSet<>();

    /**
     * The 1-based page to request next. It rises only after a non-empty page has been shown, and
     * both retry paths read or reset it.
     */
    private int currentPage = 1;

    /**
     * Kept so that a new request or onDestroyView can cancel the call still in flight.
     */
    private HttpCall liveListRequest;

    private Subscription liveListSubscription;

    public static MyFollowFragment newInstance() {
        return new MyFollowFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_follow, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the in-flight request and detaches the subscriber, so no callback touches the
        // list or state layout after the views are gone.
        HttpUtils.cancel(liveListRequest);
        if (liveListSubscription != null && !liveListSubscription.isUnsubscribed()) {
            liveListSubscription.unsubscribe();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // unbinder is a field of the base class. Binding must happen before initList and
        // initStateLayout, which use the bound views.
        unbinder = ButterKnife.bind(this, view);

        initList();
        initStateLayout();
        requestLiveList();
    }

    private void initList() {
        // Four columns share the screen width minus both side paddings and three gaps. For
        // example, on a 1920 px screen where 1 dp is 1 px: 1920 - 45 - 45 - 75 = 1755. Each cover
        // is then 1755 / 4 = 438 px wide and 438 / 1.7777778 = 246 px tall, a 16:9 cover.
        int listViewWidth = DeviceUtils.getScreenWidth(AppContext.getInstance()) - LEFT_PADDING - RIGHT_PADDING
                - ITEM_SPACING_V * 3;
        int contentWidth = listViewWidth / 4;
        int contentHeight = (int) (contentWidth / 1.7777778f);

        adapter = new MyFollowLiveListAdapter();
        adapter.setCoverSize(contentWidth, contentHeight, 4);
        adapter.setListener(new LiveItemActionListener() {
            @Override
            public void onRetryClick() {
                // Retries at currentPage, which a failed request did not advance.
                requestLiveList();
            }

            @Override
            public void onLiveItemClick(LiveItemModel item) {

            }

            @Override
            public void onBackToTopClick() {

            }
        });
        mFollowLiveList.setLayoutManager(new StaggeredGridLayoutManager(
                TwoWayLayoutManager.Orientation.VERTICAL, 4, 1));
        mFollowLiveList.setItemSpacing(ITEM_SPACING_H, ITEM_SPACING_V);
        mFollowLiveList.setSelectedItemAtCentered(true);
        mFollowLiveList.setAdapter(adapter);
        mFollowLiveList.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                if (adapter != null) {
                    adapter.setItemSelectedAt(itemView, position, true);
                    // load the next page when the selection nears the end of the list
                    if (mFollowLiveList.hasMoreData() && !mFollowLiveList.isLoadingMore()
                            && position >= adapter.getItemCount() - 9) {
                        // With 50 items loaded, selecting position 41 or later asks for the next
                        // page. The two flags prevent a second request while one is running, or
                        // after the end has been reached.
                        requestLiveList();
                    }
                }
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                if (adapter != null) {
                    adapter.setItemSelectedAt(itemView, position, false);
                }
            }
        });

        // Shakes the focused item when a left or right key hits the grid edge; the listener
        // returns false for every direction.
        mFollowLiveList.setOnInBorderKeyEventListener(new TvRecyclerView.OnInBorderKeyEventListener() {
            @Override
            public boolean onInBorderKeyEvent(int direction, View focused) {
                switch (direction) {
                    case View.FOCUS_LEFT:
                        HoverAnimationUtils.shakeTranslation(focused, true);
                        break;
                    case View.FOCUS_RIGHT:
                        HoverAnimationUtils.shakeTranslation(focused, false);
                        break;
                }
                return false;
            }
        });
    }

    private void initStateLayout() {
        liveStateLayout.setContentView(mFollowLiveList);
        liveStateLayout.setErrorRefreshClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // A full refresh starts again from page 1 and turns paging back on, which
                // showErrorFooter or showEmptyState had turned off.
                currentPage = 1;
                setHasMore(true);
                requestLiveList();
            }
        });
        String emptyTip = AppResHelper.getString2(R.string.text_live_empty);
        String tipDetail = AppResHelper.getString2(R.string.text_follow_live_empty_tips);
        liveStateLayout.setEmptyTips(emptyTip, tipDetail);
    }

    private List<FollowListItem> buildItems(List<LiveItemModel> lives) {
        // A page-1 load starts a fresh run, so ccids from the previous run must not hide channels
        // that appear again.
        if (currentPage == 1) {
            loadedCcids.clear();
        }
        List<FollowListItem> result = new ArrayList<>();
        for (LiveItemModel model : lives) {
            // A channel already shown on an earlier page is skipped and logged. A page made only
            // of repeats yields an empty list, which onNext treats like an empty page, ending
            // paging.
            if (!loadedCcids.contains(model.ccid)) {
                result.add(FollowListItem.ofLive(model));
                loadedCcids.add(model.ccid);
            } else {
                Log.debug(TAG, "repeat live ccid = " + model.ccid);
            }
        }
        return result;
    }

    private void requestLiveList() {
        // Cancels any HTTP call still running, then shows the loading view or footer for the page
        // about to be fetched.
        HttpUtils.cancel(liveListRequest);
        showLoadingFooter();

        final int pageSize = 50;
        liveListSubscription = Observable.create(new Observable.OnSubscribe<List<FollowListItem>>() {
            @Override
            public void call(final Subscriber<? super List<FollowListItem>> subscriber) {
                Map<String, String> params = new HashMap<>();
                params.put("page", String.valueOf(currentPage));
                params.put("size", String.valueOf(pageSize));
                // The uid is sent only when the session id is valid; otherwise the request is made
                // without it.
                String uid = UserSettings.getUserSessionId();
                if (StringUtils.isValid(uid)) {
                    params.put("uid", uid);
                }

                // The callback drives the subscriber. A failure, a null response or a missing data
                // object all end in onError; a parsed lives array goes through buildItems to
                // onNext.
                liveListRequest = ApiClient.executeRequest(
                        UrlBuilder.toApiUrl(ApiUrls.followLivesPath),
                        params,
                        new HttpCallback() {
                            @Override
                            public void onFailure(Exception exception, final int requestId) {
                                Log.error(TAG, "requestLiveListData error : " + exception, false);
                                subscriber.onError(new Throwable());
                            }

                            @Override
                            public void onResponse(JSONObject response, final int requestId) {
                                if (response != null) {
                                    JSONObject data = response.optJSONObject("data");
                                    if (data != null) {
                                        List<LiveItemModel> items = JsonModel.parseArray(data.optJSONArray("lives"), LiveItemModel.class);
                                        subscriber.onNext(buildItems(items));
                                    } else {
                                        subscriber.onError(new Throwable());
                                    }
                                } else {
                                    subscriber.onError(new Throwable());
                                }
                            }
                        });
            }
        }).compose(SchedulerTransformers.<List<FollowListItem>>getTransformer())
                .subscribe(new Subscriber<List<FollowListItem>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Turns paging off and shows the error view or footer. currentPage is kept, so a
                // retry asks for the same page again.
                showErrorFooter();
                setLoadingMore(false);
            }

            @Override
            public void onNext(List<FollowListItem> handleItems) {
                if (handleItems != null && handleItems.size() > 0) {
                    // showLiveItems must run before the increment, because it reads currentPage ==
                    // 1 to decide whether to replace the list and reset the selection.
                    showLiveItems(handleItems);
                    currentPage++;
                } else {
                    // An empty page means the end of the list: page 1 shows the empty state, and
                    // later pages add a no-more footer.
                    showEmptyState();
                }
                // Cleared on both branches, so the next selection near the end can request again.
                setLoadingMore(false);
            }
        });
    }

    private void showLiveItems(List<FollowListItem> items) {
        if (liveStateLayout != null) {
            liveStateLayout.showContent();
        }
        if (adapter != null) {
            removeFooter();
            // The footer is removed first, so the last item is real content when the new items
            // arrive. The second argument is true only for page 1.
            adapter.replaceItems(items, currentPage == 1);
        }
        if (currentPage == 1) {
            mFollowLiveList.setSelection(0);
        }
        // Each non-empty page assumes more may follow; only an empty page or an error turns this
        // off.
        setHasMore(true);
    }

    private void setLoadingMore(final boolean loadMore) {
        if (mFollowLiveList != null) {
            mFollowLiveList.setLoadingMore(loadMore);
        }
    }

    private void setHasMore(boolean hasMore) {
        if (mFollowLiveList != null) {
            mFollowLiveList.setHasMoreData(hasMore);
        }
    }

    private void showLoadingFooter() {
        setLoadingMore(true);
        // Page 1 uses the full loading view; later pages swap any footer for a loading item at the
        // end. If liveStateLayout is null on page 1, the footer path is taken instead.
        if (currentPage == 1 && liveStateLayout != null) {
            liveStateLayout.showLoading();
        } else {
            removeFooter();
            adapter.addItem(FollowListItem.ofLoading());
        }
    }

    private void showErrorFooter() {
        if (currentPage == 1 && liveStateLayout != null) {
           // Same split as the loading state: the full error view on page 1, otherwise an error
           // item replaces the footer.
           liveStateLayout.showError();
        } else {
            removeFooter();
            adapter.addItem(FollowListItem.ofError());
        }
        setHasMore(false);
    }

    private void showEmptyState() {
        if (currentPage == 1 && liveStateLayout != null) {
            liveStateLayout.showEmpty();
        } else {
            showNoMoreFooter();
        }
        setHasMore(false);
    }

    private void showNoMoreFooter() {
        // The no-more tips item replaces any loading footer as the last item in the list.
        setHasMore(false);
        removeFooter();
        String message = AppResHelper.getString2(R.string.text_follow_live_no_more);
        adapter.addItem(FollowListItem.ofTips(message));
    }

    // drops a trailing loading/error/tips item so that new content can be appended
    private void removeFooter() {
        // Only the last item is checked, so at most one footer is removed. Any item whose viewType
        // is not 0 counts as a footer.
        List<FollowListItem> items = adapter.getItems();
        if (items != null && items.size() > 0) {
            FollowListItem last = items.get(items.size() - 1);
            if (last.viewType != 0) {
                items.remove(last);
            }
        }
    }
}
