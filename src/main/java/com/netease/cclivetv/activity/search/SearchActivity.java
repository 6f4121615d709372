/*
 * Runs a TV search screen in which an on-screen keyboard types into a text view, and every change
 * to that text starts a fresh, paged live search. When the keyword is empty, a grid of hot words
 * is shown instead of results. Requests go over HTTP, and their JSON is parsed inside an Rx
 * pipeline built with SchedulerTransformers. The parsed data is passed to a main-looper Handler:
 * message 0 carries hot words and message 1 carries a page of results. The fields page, keyword
 * and isFirstSearch are shared by the request, handler and focus code, so a search always resets
 * them before the first request. Keyboard and list sizes depend on measured widths, so they are
 * set up once, on the first window focus.
 */
package com.netease.cclivetv.activity.search;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpUtils;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.common.okhttp.call.HttpCall;
import com.netease.cc.common.tcp.event.base.CcEvent;
import com.netease.cc.rx.BaseRxFragmentActivity;
import com.netease.cc.rx.SchedulerTransformers;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.ApiClient;
import com.netease.cc.utils.CollectionUtils;
import com.netease.cc.utils.DensityUtil;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.ThrottledClickListener;
import com.netease.cc.utils.UrlBuilder;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.category.SingleCategoryActivity;
import com.netease.cclivetv.activity.category.model.CategoryModel;
import com.netease.cclivetv.activity.channel.enterroom.EnterRoomBuilder;
import com.netease.cclivetv.activity.main.model.LiveItemModel;
import com.netease.cclivetv.activity.main.view.HoverAnimationUtils;
import com.netease.cclivetv.activity.main.view.LiveStateLayout;
import com.netease.cclivetv.activity.search.adapter.HotWordAdapter;
import com.netease.cclivetv.activity.search.adapter.KeyBoardAdapter;
import com.netease.cclivetv.activity.search.adapter.SearchResultAdapter;
import com.netease.cclivetv.activity.search.listener.SearchResultListener;
import com.netease.cclivetv.activity.search.model.SearchItemModel;
import com.netease.cclivetv.activity.search.model.SearchResultModel;
import com.netease.cclivetv.constants.ApiUrls;
import com.netease.cclivetv.controller.uinfo.UserInfoManager;
import com.netease.cclivetv.widget.tvrecyclerView.TwoWayLayoutManager;
import com.netease.cclivetv.widget.tvrecyclerView.widget.StaggeredGridLayoutManager;
import com.netease.cclivetv.widget.tvrecyclerView.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class SearchActivity extends BaseRxFragmentActivity implements SearchResultListener, HotWordAdapter.OnHotWordClickListener, KeyBoardAdapter.OnKeyBoardListener {
    /**
     * Pixel gap between keyboard keys, used both as the grid spacing and in the key-width formula.
     */
    private static final int itemSpacing = DensityUtil.dip2px(AppContext.getInstance(), 5.0F);
    private static final int hotWordStartPadding = (int) AppResHelper.getDimension2(R.dimen.start_padding_hot_word_list);
    private static final int hotWordEndPadding = (int) AppResHelper.getDimension2(R.dimen.end_padding_hot_word_list);
    private static final int hotWordMargin = (int) AppResHelper.getDimension2(R.dimen.margin_hot_word_item);
    private static final int resultMarginVertical = AppResHelper.getDimensionPixelOffset2(R.dimen.margin_search_result_item_v);
    private static final int resultMarginHorizontal = AppResHelper.getDimensionPixelOffset2(R.dimen.margin_search_result_item_h);
    private static final int resultStartPadding = AppResHelper.getDimensionPixelOffset2(R.dimen.start_padding_search_result_list);
    private static final int resultEndPadding = AppResHelper.getDimensionPixelOffset2(R.dimen.end_padding_search_result_list);
    @BindView(R.id.layout_input)
    LinearLayout mLayoutInput;
    @BindView(R.id.layout_result)
    FrameLayout mLayoutResult;
    @BindView(R.id.layout_hot_word)
    LinearLayout mLayoutHotWord;
    @BindView(R.id.tv_search_content)
    TextView mTvSearchContent;
    @BindView(R.id.bnt_clear)
    TextView mBntClear;
    @BindView(R.id.bnt_backspace)
    TextView mBntBackspace;
    @BindView(R.id.list_key_code)
    TvRecyclerView mListKeyCode;
    @BindView(R.id.list_hot_search_word)
    RecyclerView mListHotSearchWord;
    @BindView(R.id.list_search_result)
    TvRecyclerView mListSearchResult;
    @BindView(R.id.layout_state)
    LiveStateLayout mLiveStateLayout;
    /**
     * Set on the first window focus so that the size-dependent setup and the hot-word request run
     * only once.
     */
    private boolean initialized;
    /**
     * Page number sent with the next request. It starts at 1 and is raised only after a page that
     * added items, so a retry asks for the same page again.
     */
    private int page = 1;
    /**
     * Query of the current search. Responses whose captured keyword no longer equals this value
     * are dropped.
     */
    private String keyword = "";
    /**
     * True while the pending request is the first page of a new query. Load-more sets it to false,
     * which changes how empty results and focus are handled.
     */
    private boolean isFirstSearch = false;
    private SpannableString hintText = new SpannableString(AppResHelper.getString2(R.string.text_search_hint));
    private HotWordAdapter hotWordAdapter;
    private SearchResultAdapter searchResultAdapter;
    /**
     * Kept so that a new search, or onDestroy, can cancel the request still in flight.
     */
    private HttpCall searchCall, hotWordCall;
    /**
     * Applies network results on the main thread: msg.what 0 carries a List of hot words, and 1
     * carries a SearchResultModel, which may be null.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hotWordAdapter.setHotWords((List<String>) msg.obj);
                    break;
                case 1:
                    setLoadingMore(false);
                    SearchResultModel resultModel = (SearchResultModel) msg.obj;
                    // A null model or a missing androidtv_live block is treated as empty. Because
                    // showEmptyState checks the page number, this shows only on page 1.
                    if (resultModel != null && resultModel.androidtv_live != null) {
                        // Drops the trailing row, unless its view type is 1, before new items are
                        // appended.
                        removeFooterItem();
                        // A page counts as having data if it holds either live results or
                        // categories.
                        if (!CollectionUtils.isListEmpty(resultModel.androidtv_live.result) || !CollectionUtils.isListEmpty(resultModel.category)) {
                            Log.c("SearchActivity", "add data page:" + page + "  isFirstSearch:" + isFirstSearch, false);
                            searchResultAdapter.setLiveTotalCount(resultModel.androidtv_live.count);
                            searchResultAdapter.updateResults(resultModel, isFirstSearch);
                            // Only a new query moves the selection; load-more keeps the user's
                            // position.
                            if (isFirstSearch) {
                                focusFirstResult();
                            }
                            showContent();
                            // Advances only after data arrived, so the next load-more asks for the
                            // following page.
                            page++;
                            // A page with categories but no live rows means the live list is
                            // finished, so load-more is switched off.
                            if (CollectionUtils.isListEmpty(resultModel.androidtv_live.result)) {
                                mListSearchResult.setHasMoreData(false);  //没有更多直播数据
                            }
                        } else {
                            // An empty later page ends paging with a footer row, while an empty
                            // first page clears the list and shows the empty view.
                            if (!isFirstSearch) {
                                Log.c("SearchActivity", "no more data", false);
                                showNoMoreData();
                            } else {
                                Log.c("SearchActivity", "has no data", false);
                                //显示没有数据
                                searchResultAdapter.clearItems();
                                showEmptyState();
                            }
                        }
                    } else {
                        showEmptyState();
                    }
                    break;
            }
        }
    };

    /**
     * Switches between the hot-word panel and the result area; the two are never visible at once.
     */
    private void showHotWordPanel(boolean show) {
        if (show) {
            mLayoutHotWord.setVisibility(View.VISIBLE);
            mLiveStateLayout.setVisibility(View.GONE);
            mListSearchResult.setVisibility(View.GONE);
        } else {
            mLayoutHotWord.setVisibility(View.GONE);
            mListSearchResult.setVisibility(View.VISIBLE);
            mLiveStateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels the running request and removes queued result messages, so that results for an older
     * query cannot be added to the new list. It then builds a fresh adapter and resets paging
     * before the first request.
     */
    private void startNewSearch(String content) {
        Log.c("SearchActivity", "newSearch content=" + content, false);
        HttpUtils.cancel(searchCall);
        handler.removeMessages(1);
        initSearchResultList();
        isFirstSearch = true;
        page = 1;
        setHasMoreData(true);
        keyword = content;
        loadSearchResults();
    }

    /**
     * Null-guarded because this also runs from network callbacks.
     */
    private void setLoadingMore(boolean loading) {
        if (mListSearchResult != null) {
            mListSearchResult.setLoadingMore(loading);
        }
    }

    private void setHasMoreData(boolean hasMore) {
        if (mListSearchResult != null) {
            mListSearchResult.setHasMoreData(hasMore);
        }
    }

    /**
     * Clearing the text fires the text watcher, which searches with "" and so shows the hot-word
     * panel. After that, the new adapter's items are cleared.
     */
    @OnClick({R.id.bnt_clear, R.id.bnt_backspace})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bnt_clear:
                mTvSearchContent.setText("");
                searchResultAdapter.clearItems();
                break;
            case R.id.bnt_backspace:
                deleteLastChar();
                break;
        }
    }

    /**
     * Six keys per row with five gaps. For example, a width of 600 with a spacing of 5 gives
     * (600-25)/6 = 95 pixels per key after integer division.
     */
    private void initKeyBoard() {
        int keyWidth = (mLayoutInput.getWidth() - itemSpacing * 5) / 6;
        KeyBoardAdapter adapter = new KeyBoardAdapter(SearchActivity.this);
        adapter.setKeyWidth(keyWidth);
        mListKeyCode.setLayoutManager(new StaggeredGridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, 6, 1));
        mListKeyCode.setItemSpacing(itemSpacing, itemSpacing);
        mListKeyCode.setAdapter(adapter);
        // Posted so that it runs after the list has laid out its keys. Clear and backspace become
        // focusable only here, after onCreate disabled them, so the first focus goes to key 0.
        mListKeyCode.post(new Runnable() {
            @Override
            public void run() {
                mListKeyCode.setSelection(0);
                mListKeyCode.requestFocus();
                mBntClear.setFocusable(true);
                mBntBackspace.setFocusable(true);
            }
        });
    }

    /**
     * D-pad down from either button jumps to key 0 and consumes only that key-down; every other
     * key event falls through to default handling.
     */
    private void initKeyListeners() {
        mBntClear.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mListKeyCode.setSelection(0);
                    ret = true;
                }
                return ret;
            }
        });
        mBntBackspace.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mListKeyCode.setSelection(0);
                    ret = true;
                }
                return ret;
            }
        });
    }

    /**
     * Appending fires the text watcher, so each key press starts a new search.
     */
    @Override
    public void onKeyInput(String key) {
        mTvSearchContent.append(key);
    }

    @Override
    public void onKeyBoardEmpty() {

    }

    /**
     * Searches the word directly; the text view keeps its current content.
     */
    @Override
    public void onHotWordClick(String keyword) {
        startNewSearch(keyword);
    }

    private void initSearchInput() {
        Drawable drawable = AppResHelper.getDrawable(R.drawable.icon_main_search);
        // Mutate gives this view its own drawable state, so the alpha of 127 does not change other
        // users of the same icon.
        drawable.mutate().setAlpha(127);
        mTvSearchContent.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        mTvSearchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-null text, including an empty one, goes to startNewSearch, which shows
                // hot words when the keyword is empty.
                if (s != null) {
                    startNewSearch(s.toString());
                } else {
                    showHotWordPanel(true);
                }
            }
        });
    }

    private void initLiveState() {
        mLiveStateLayout.setContentView(mListSearchResult);
        mLiveStateLayout.setEmptyTips(AppResHelper.getString2(R.string.text_search_live_no_data), AppResHelper.getString2(R.string.text_search_live_change_word));
        // Retry from the full-screen error view restarts at page 1 with the current keyword.
        mLiveStateLayout.setErrorRefreshClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                page = 1;
                loadSearchResults();
            }
        });
    }

    private void initHotWordList() {
        // Four columns with three margins between them, after the start and end padding are
        // subtracted from the result area width.
        int hotWordWidth = (mLayoutResult.getWidth() - hotWordStartPadding - hotWordEndPadding - hotWordMargin * 3) / 4;
        hotWordAdapter = new HotWordAdapter(SearchActivity.this);
        hotWordAdapter.setItemSize(hotWordWidth, DensityUtil.dip2px(this, 30.0F));
        mListHotSearchWord.setLayoutManager(new GridLayoutManager(this, 4));
        mListHotSearchWord.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every cell gets the same right and bottom gap.
                outRect.right = hotWordMargin;
                outRect.bottom = hotWordMargin;
            }
        });
        mListHotSearchWord.setAdapter(hotWordAdapter);
    }

    /**
     * Creates a new adapter on each call, which is how a new search discards the old rows.
     */
    private void initSearchResultList() {
        // Two columns. The cover height is width / 1.7778, so a width of 500 gives a height of
        // 281.
        int resultWidth = (mLayoutResult.getWidth() - resultStartPadding - resultEndPadding - resultMarginHorizontal) / 2;
        searchResultAdapter = new SearchResultAdapter(SearchActivity.this);
        searchResultAdapter.setCoverSize(resultWidth, (int) (resultWidth / 1.7777777777778f));
        mListSearchResult.setMemoryFocus(true);
        mListSearchResult.setLayoutManager(new StaggeredGridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, 10, 1));
        mListSearchResult.setItemSpacing(resultMarginVertical, resultMarginHorizontal);
        mListSearchResult.setSelectedItemAtCentered(true);
        mListSearchResult.setLoadMoreBeforehandCount(4);
        mListSearchResult.setAdapter(searchResultAdapter);
        mListSearchResult.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                if (searchResultAdapter != null) {
                    searchResultAdapter.updateItemFocus(itemView, false, position);
                }
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                if (searchResultAdapter != null) {
                    searchResultAdapter.updateItemFocus(itemView, true, position);
                    // Loads the next page when the selection is within the last 5 items, for
                    // example position 15 of 20, unless all data has arrived or a load is already
                    // running.
                    if (mListSearchResult.hasMoreData() && !mListSearchResult.isLoadingMore()) {
                        if (position >= searchResultAdapter.getItemCount() - 5) {
                            Log.c("SearchActivity", "load more", false);
                            isFirstSearch = false;
                            loadSearchResults();
                        }
                    }
                }
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View item, int position) {

            }
        });
        // Up at the list edge posts CcEvent(4) and consumes the key. Right shakes the focused card
        // but returns false, so the key is not consumed.
        mListSearchResult.setOnInBorderKeyEventListener(new TvRecyclerView.OnInBorderKeyEventListener() {
            @Override
            public boolean onInBorderKeyEvent(int direction, View focused) {
                boolean ret = false;
                switch (direction) {
                    case View.FOCUS_UP:
                        EventBus.getDefault().post(new CcEvent(4));
                        ret = true;
                        break;
                    case View.FOCUS_RIGHT:
                        HoverAnimationUtils.shakeTranslation(focused, false);
                        break;
                }
                return ret;
            }
        });
    }

    @Override
    public void onLiveItemClick(LiveItemModel item) {
        if (item != null) {
            EnterRoomBuilder.enterRoom(SearchActivity.this, item);
        }

    }


    @Override
    public void onCategoryItemClick(SearchItemModel item) {
        // Copies the search item's cover, name and game type into a CategoryModel, which is passed
        // as the "category_model" extra.
        CategoryModel model = new CategoryModel();
        model.cover = item.cover;
        model.gameName = item.categoryName;
        model.gametype = item.gametype;

        Intent it = new Intent(SearchActivity.this, SingleCategoryActivity.class);
        it.putExtra("category_model", model);
        startActivity(it);
    }

    /**
     * A failure on page 1 shows the full error view. On later pages, the trailing row is replaced
     * by a network-error row in the list.
     */
    public void onLoadFinished(final boolean showError) {
        if (showError) {
            showErrorState();
        } else {
            removeFooterItem();
            searchResultAdapter.addItem(SearchItemModel.createNetworkErrorModel());
        }
    }

    /**
     * Requests the same page again, because page is not raised after a failure.
     */
    @Override
    public void onRetry() {
        loadSearchResults();
    }

    @Override
    public void onBackToTop() {
        mListSearchResult.scrollToPosition(0);
        focusFirstResult();
    }

    /**
     * Cancels any earlier hot-word call. Every string in the "admin_hot" array is sent to the
     * handler; a missing or empty array emits nothing and leaves the grid unchanged. Failures are
     * ignored.
     */
    private void loadHotWords() {
        HttpUtils.cancel(hotWordCall);
        hotWordCall = ApiClient.executeRequest(UrlBuilder.toApiUrl(ApiUrls.searchHotPath), new HashMap<String, String>(1), new HttpCallback() {
            @Override
            public void onSuccess(final JSONObject response, int statusCode) {
                // Registered with addSubscription, so unsubscribeAll in onDestroy drops any
                // pending delivery.
                addSubscription(Observable.create(new Observable.OnSubscribe<List<String>>() {
                    @Override
                    public void call(Subscriber<? super List<String>> subscriber) {
                        JSONArray array = response.optJSONArray("admin_hot");
                        if (array != null && array.length() > 0) {
                            List<String> list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                list.add(array.optString(i));
                            }
                            subscriber.onNext(list);
                        }
                    }
                }).compose(SchedulerTransformers.<List<String>>getTransformer()).subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> words) {
                        Message.obtain(handler, 0, words).sendToTarget();
                    }
                }));
            }

            @Override
            public void onFailure(Exception error, int statusCode) {
            }
        });
    }

    private void loadSearchResults() {
        HttpUtils.cancel(searchCall);
        // An empty keyword sends no request and shows the hot-word panel instead.
        if (StringUtils.isEmptyOrNull(keyword)) {
            showHotWordPanel(true);
        } else {
            showHotWordPanel(false);
            showLoadingState();
            setLoadingMore(true);
            Map<String, String> map = new HashMap<>(7);
            map.put("key", keyword);
            map.put("page", String.valueOf(page));
            map.put("size", String.valueOf(20));
            map.put("system", "androidtv");
            map.put("app_version", DeviceUtils.getAppVersionName(AppContext.getInstance()));
            map.put("uid", StringUtils.isValid(UserInfoManager.getInstance().uid) ? UserInfoManager.getInstance().uid : "0");
            map.put("sn", DeviceUtils.getDeviceIdPrefixed5());
            // Captured so that a response arriving after the keyword has changed is discarded in
            // the subscriber.
            final String requestKeyword = keyword;

            searchCall = ApiClient.executeRequest(UrlBuilder.toApiUrl(ApiUrls.searchLivePath), map, new HttpCallback() {
                @Override
                public void onSuccess(final JSONObject response, int i) {
                    addSubscription(Observable.create(new Observable.OnSubscribe<SearchResultModel>() {
                        @Override
                        public void call(Subscriber<? super SearchResultModel> subscriber) {
                            JSONObject jsonObject = response.optJSONObject("data");
                            // A response without "data" emits null, which the handler treats as
                            // empty.
                            SearchResultModel models = null;
                            if (jsonObject != null) {
                                models = JsonModel.parseObject(jsonObject, SearchResultModel.class);
                            }
                            subscriber.onNext(models);
                            subscriber.onCompleted();
                        }
                    }).compose(SchedulerTransformers.<SearchResultModel>getTransformer()).subscribe(new Action1<SearchResultModel>() {
                        @Override
                        public void call(SearchResultModel list) {
                            // Stale responses are ignored, so their loading flag is cleared only
                            // by the next request's result.
                            if (requestKeyword.equals(keyword)) {
                                Message.obtain(handler, 1, list).sendToTarget();
                            }
                        }
                    }));
                }

                @Override
                public void onFailure(Exception e, int i) {
                    setLoadingMore(false);
                    // Only a failure of the first page switches to the full error view.
                    onLoadFinished(page == 1);
                }
            });
        }
    }

    /**
     * Deletes one character, for example "abc" becomes "ab". The setText call fires the text
     * watcher, which starts a new search; the keyword is then synced to the shown text.
     */
    private void deleteLastChar() {
        String content = mTvSearchContent.getText().toString();
        if (StringUtils.isValid(content)) {
            int length = content.length();
            if (length > 1) {
                String nextContent = content.substring(0, length - 1);
                mTvSearchContent.setText(nextContent);
            } else {
                mTvSearchContent.setText("");
            }
        } else {
            mTvSearchContent.setText("");
        }
        keyword = mTvSearchContent.getText().toString();
    }

    /**
     * Selects the first item whose view type is neither 0 nor 2; if there is no such item, the
     * selection is left unchanged.
     */
    private void focusFirstResult() {
        List<SearchItemModel> items = searchResultAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            SearchItemModel item = items.get(i);
            if (item.mViewType != 0 && item.mViewType != 2) {
                mListSearchResult.setSelectedPosition(i);
                break;
            }
        }
    }

    private void showNoMoreData() {
        setHasMoreData(false);
        removeFooterItem();
        searchResultAdapter.addItem(SearchItemModel.createNoMoreModel());
    }

    /**
     * Removes the last entry from the adapter's item list unless its view type is 1.
     */
    private void removeFooterItem() {
        List<SearchItemModel> items = searchResultAdapter.getItems();
        if (items != null && items.size() > 0) {
            SearchItemModel last = items.get(items.size() - 1);
            if (last.mViewType != 1) {
                items.remove(last);
            }
        }
    }

    /**
     * Page 1 uses the full-screen state layout; later pages are reported through footer rows in
     * the list.
     */
    private void showContent() {
        if (page == 1 && mLiveStateLayout != null) {
            mLiveStateLayout.showContent();
        }
    }

    /**
     * The first page shows a full-screen loading view, and later pages show a loading row at the
     * end of the list.
     */
    private void showLoadingState() {
        if (page == 1 && mLiveStateLayout != null) {
            mLiveStateLayout.showLoading();
        } else if (page > 1) {
            removeFooterItem();
            searchResultAdapter.addItem(SearchItemModel.createLoadingModel());
        }
    }

    private void showErrorState() {
        if (page == 1 && mLiveStateLayout != null) {
            mLiveStateLayout.showError();    //第一次拉取数据错误，显示错误界面
        }
    }

    private void showEmptyState() {
        if (page == 1 && mLiveStateLayout != null) {
            mLiveStateLayout.showEmpty();   //首次搜索没有搜到数据
        }
    }

    /**
     * Colours fixed character ranges of the hint: 0-2 and 8-10 dim, 3-8 and 10 to the end white.
     * The hint must have at least 10 characters, or setSpan throws.
     */
    private void initHintText() {
        hintText.setSpan(new ForegroundColorSpan(AppResHelper.getColor(R.color.color_40p_FFFFFF)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintText.setSpan(new ForegroundColorSpan(AppResHelper.getColor(R.color.white)), 3, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintText.setSpan(new ForegroundColorSpan(AppResHelper.getColor(R.color.color_40p_FFFFFF)), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintText.setSpan(new ForegroundColorSpan(AppResHelper.getColor(R.color.white)), 10, hintText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvSearchContent.setHint(hintText);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Must run before any setup below, because every step uses the bound views.
        ButterKnife.bind(this);
        // Kept unfocusable until the keyboard has taken focus in initKeyBoard.
        mBntClear.setFocusable(false);
        mBntBackspace.setFocusable(false);
        initHintText();
        initKeyListeners();
        initSearchInput();
        initLiveState();
        showHotWordPanel(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending Rx deliveries and cancels both requests, so no callback reaches the
        // destroyed views.
        unsubscribeAll();
        HttpUtils.cancel(hotWordCall);
        HttpUtils.cancel(searchCall);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Deferred to the first window focus because the widths of mLayoutInput and mLayoutResult
        // are needed for sizing.
        if (hasFocus && !initialized) {
            initialized = true;
            initKeyBoard();
            initHotWordList();
            initSearchResultList();
            loadHotWords();
        }
    }
}
