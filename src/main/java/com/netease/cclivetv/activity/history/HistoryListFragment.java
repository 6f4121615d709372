/*
 * Shows the viewer's watch history as a four-column grid grouped by day, with a state layout that
 * switches between loading, error, empty and content. onViewCreated binds views, sets up the list
 * and state layout, then calls loadData, which sends one request. The response's data.livelist
 * array is parsed in an Rx pipeline, and the result either shows the empty state or goes through
 * populateHistory, which sorts the models, adds day titles and hands the rows to the adapter. The
 * error state's refresh button calls loadData again.
 */
package com.netease.cclivetv.activity.history;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.common.okhttp.HttpUtils;
import com.netease.cc.common.okhttp.call.HttpCall;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.rx.BaseRxFragment;
import com.netease.cc.rx.SchedulerTransformers;
import com.netease.cc.utils.ApiClient;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.ThrottledClickListener;
import com.netease.cc.utils.UrlBuilder;
import com.netease.cc.utils.DensityUtil;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.constants.ApiUrls;
import com.netease.cclivetv.prefs.UserSettings;
import com.netease.cclivetv.activity.history.model.HistoryListItem;
import com.netease.cclivetv.activity.history.model.HistoryLiveItemModel;
import com.netease.cclivetv.activity.main.view.HoverAnimationUtils;
import com.netease.cclivetv.activity.main.view.LiveStateLayout;
import com.netease.cclivetv.widget.tvrecyclerView.TwoWayLayoutManager;
import com.netease.cclivetv.widget.tvrecyclerView.widget.StaggeredGridLayoutManager;
import com.netease.cclivetv.widget.tvrecyclerView.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

public class HistoryListFragment extends BaseRxFragment {

    /**
     * Created in setupRecyclerView; the item decoration checks it for null before asking for view
     * types.
     */
    private HistoryAdapter adapter;

    @BindView(R.id.list_history_live)
    TvRecyclerView mHistoryList;

    @BindView(R.id.layout_state)
    LiveStateLayout liveStateLayout;

    /**
     * The current history request, cancelled before a new one starts and when the view is
     * destroyed.
     */
    private HttpCall requestCall;

    /**
     * Rows built by populateHistory, cleared and rebuilt on each call.
     */
    private List<HistoryListItem> items = new ArrayList<>();

    /**
     * These pixel sizes are converted from dp once, when the class loads, using the application
     * context.
     */
    private static final int liveCardBottomMargin = DensityUtil.dpToPx(AppContext.getInstance(), 20.0F);

    private static final int columnGap = DensityUtil.dpToPx(AppContext.getInstance(), 25.0F);

    private static final int leftPadding = DensityUtil.dpToPx(AppContext.getInstance(), 45.0F);

    private static final int rightPadding = DensityUtil.dpToPx(AppContext.getInstance(), 45.0F);

    private static final int titleTopMargin = DensityUtil.dpToPx(AppContext.getInstance(), 10.0F);

    private static final int titleBottomMargin = DensityUtil.dpToPx(AppContext.getInstance(), 15.0F);

    /**
     * The parse pipeline, also handed to addSubscription so the base fragment tracks it.
     */
    private Subscription subscription;

    /**
     * Sorts data in place by the models' natural order, then walks it while remembering the
     * previous model. A day title goes before the first model and before each model for which
     * isSameDay with the previous one is false. Models A and B on one day and C on the next give
     * title(A), A, B, title(C), C, then the no-more tips row. The tips row is added even when data
     * is null.
     */
    private void populateHistory(List<HistoryLiveItemModel> data) {
        items.clear();
        if (data != null) {
            Collections.sort(data);
            HistoryLiveItemModel lastItemModel = null;
            for (HistoryLiveItemModel itemModel : data) {
                if (lastItemModel == null || !HistoryListItem.isSameDay(lastItemModel, itemModel)) {
                    items.add(HistoryListItem.ofTime(itemModel));
                }
                items.add(HistoryListItem.ofLive(itemModel));
                lastItemModel = itemModel;
            }
        }
        items.add(HistoryListItem.ofTitle(AppResHelper.getString2(R.string.text_history_no_more)));
        liveStateLayout.showContent();
        // addItems appends to whatever rows the adapter already holds.
        adapter.addItems(items);
        // Row 0 is a day title whenever data is non-empty, so position 1 is the first live card.
        mHistoryList.setSelection(1);
    }

    public static HistoryListFragment newInstance() {
        return new HistoryListFragment();
    }

    /**
     * With dpToPx giving 45 px padding on each side and a 25 px gap, a 1920 px screen gives 1830
     * px of list width. Subtracting three gaps between four columns gives (1830 - 75) / 4 = 438 px
     * per card, and 438 / (16/9) truncates to 246 px of height.
     */
    private void setupRecyclerView() {
        int recyclerWidth = DeviceUtils.getScreenWidth(AppContext.getInstance()) - leftPadding - rightPadding;
        int itemWidth = (recyclerWidth - columnGap * 3) / 4;
        float ratio = 16F / 9;
        int itemAspectHeight = (int) (itemWidth / ratio);
        adapter = new HistoryAdapter();
        adapter.setItemSize(itemWidth, itemAspectHeight, 4);
        mHistoryList.setLayoutManager(new StaggeredGridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, 4, 1));
        mHistoryList.setSelectedItemAtCentered(true);
        mHistoryList.setItemSpacing(0, columnGap);
        mHistoryList.setAdapter(adapter);
        // Sets vertical spacing by row type. Live cards get only a bottom margin. Titles get a top
        // margin, except at position 0 so the list does not start with a gap, plus a bottom
        // margin. Tips rows fall to default and keep the rect as passed in.
        mHistoryList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                if (adapter != null) {
                    int type = adapter.getItemViewType(pos);
                    switch (type) {
                        // live card
                        case 1:
                            outRect.top = 0;
                            outRect.bottom = liveCardBottomMargin;
                            break;
                        // time title
                        case 0:
                            outRect.top = pos == 0 ? 0 : titleTopMargin;
                            outRect.bottom = titleBottomMargin;
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // Right and left key events at the border shake the focused view in opposite directions.
        // The listener always returns false.
        mHistoryList.setOnInBorderKeyEventListener(new TvRecyclerView.OnInBorderKeyEventListener() {
            @Override
            public boolean onInBorderKeyEvent(int direction, View focused) {
                switch (direction) {
                    case View.FOCUS_RIGHT:
                        HoverAnimationUtils.shakeTranslation(focused, false);
                        break;
                    case View.FOCUS_LEFT:
                        HoverAnimationUtils.shakeTranslation(focused, true);
                        break;
                }
                return false;
            }
        });
    }

    private void setupStateLayout() {
        // The state layout toggles the grid as its content view, so the list must be bound before
        // this call.
        liveStateLayout.setContentView(mHistoryList);
        liveStateLayout.setErrorRefreshClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                loadData();
            }
        });
        liveStateLayout.setEmptyTips(AppResHelper.getString2(R.string.text_history_live_empty_main_tips), AppResHelper.getString2(R.string.text_history_live_empty_sub_tips));
    }


    /**
     * Cancels any earlier request first, so a retry does not run alongside the previous one. The
     * request asks for 50 entries with device identifiers, and adds uid only when the stored
     * session id is valid.
     */
    private void loadData() {
        HttpUtils.cancel(requestCall);
        Map<String, String> params = new HashMap<>();
        params.put("sn", DeviceUtils.getDeviceIdPrefixed5());
        params.put("udid", DeviceUtils.getAndroidId(AppContext.getInstance()));
        params.put("size", String.valueOf(50));
        params.put("version", "3");
        params.put("system", "android");
        String uid = UserSettings.getUserSessionId();
        if (StringUtils.isValid(uid)) {
            params.put("uid", uid);
        }
        showLoading();
        requestCall = ApiClient.executeRequest(UrlBuilder.toApiUrl(ApiUrls.historyListPath), params, new HttpCallback() {

            @Override
            public void onError(Exception ex, int requestId) {
                showError();
            }

            @Override
            public void onSuccess(JSONObject jsonObject, int requestId) {
                // A reply that is null or has no data object falls through to showError.
                if (jsonObject != null) {
                    final JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        subscription = Observable.create(new Observable.OnSubscribe<List<HistoryLiveItemModel>>() {
                            @Override
                            public void call(Subscriber<? super List<HistoryLiveItemModel>> subscriber) {
                                // Parsing happens inside the Observable, so it runs on whatever
                                // scheduler SchedulerTransformers applies rather than in the HTTP
                                // callback itself.
                                List<HistoryLiveItemModel> list = JsonModel.parseArray(data.optJSONArray("livelist"), HistoryLiveItemModel.class);
                                subscriber.onNext(list);
                            }
                        }).compose(SchedulerTransformers.getTransformer()).subscribe(new Action1<List<HistoryLiveItemModel>>() {
                            @Override
                            public void call(List<HistoryLiveItemModel> list) {
                                // A null or empty parsed list shows the empty state instead of
                                // building rows.
                                if (list == null || list.size() <= 0) {
                                    showEmpty();
                                } else {
                                    populateHistory(list);
                                }
                            }
                        });
                        addSubscription(subscription);
                        // Returning here skips the showError call below once parsing has been
                        // started.
                        return;
                    }
                }
                showError();
            }
        });
    }


    /**
     * These helpers check for null because unbinding sets liveStateLayout to null, and network
     * callbacks can arrive afterwards.
     */
    private void showLoading() {
        if (liveStateLayout != null) {
            liveStateLayout.showLoading();
        }
    }

    private void showError() {
        if (liveStateLayout != null) {
            liveStateLayout.showError();
        }
    }

    private void showEmpty() {
        if (liveStateLayout != null) {
            liveStateLayout.showEmpty();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending request when the view goes away, since its callbacks touch views
        // that unbinding clears.
        HttpUtils.cancel(requestCall);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // unbinder is the base fragment's field; the binding must happen before any setup reads
        // mHistoryList or liveStateLayout.
        unbinder = ButterKnife.bind(this, view);
        setupRecyclerView();
        setupStateLayout();
        // Order matters: setupRecyclerView creates the adapter that populateHistory uses, and
        // setupStateLayout needs the list, before loadData starts the request.
        loadData();
    }

}
