/*
 * Shows a panel when a video ends, with the anchor's follow view, the room title and a list of
 * other live rooms to jump to. onViewCreated only finds the ViewStub; the first
 * onVideoEndShown(true) inflates it and wires the list and follow view, and every later show
 * reuses those views and fetches again. Two HTTP requests, watch history and hot recommendations,
 * are each wrapped as an Observable that emits one value and completes, then zipped and merged
 * into at most four items for RecommendAdapter. Picking an item hides the panel and enters that
 * room, and recommendBarShown tells RoomKeyController what Back should do.
 */
package com.netease.cclivetv.activity.channel.controllers;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpUtils;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.common.okhttp.call.HttpCall;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.ui.ToastUtils;
import com.netease.cc.rx.SchedulerTransformers;
import com.netease.cc.utils.ApiClient;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.CollectionUtils;
import com.netease.cc.utils.DensityUtil;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.UrlBuilder;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.channel.enterroom.EnterRoomBuilder;
import com.netease.cclivetv.activity.channel.follow.AnchorFollowView;
import com.netease.cclivetv.activity.channel.controllers.base.BaseController;
import com.netease.cclivetv.activity.channel.controllers.adapter.RecommendAdapter;
import com.netease.cclivetv.activity.channel.controllers.callback.LiveItemCallback;
import com.netease.cclivetv.activity.channel.controllers.model.ExitRecommendListModel;
import com.netease.cclivetv.activity.channel.roomdata.ChannelDataController;
import com.netease.cclivetv.activity.history.model.HistoryLiveItemModel;
import com.netease.cclivetv.activity.main.model.LiveItemModel;
import com.netease.cclivetv.activity.main.model.RecModel;
import com.netease.cclivetv.activity.main.model.RecommendLiveItemModel;
import com.netease.cclivetv.activity.main.view.LiveStateLayout;
import com.netease.cclivetv.constants.ApiUrls;
import com.netease.cclivetv.controller.uinfo.UserInfoManager;
import com.netease.cclivetv.prefs.UserSettings;
import com.netease.cclivetv.widget.tvrecyclerView.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func2;

public class RoomRecommendController extends BaseController implements LiveItemCallback {
    /**
     * Item spacing is converted from dp to pixels once, when the class loads, using the
     * application context.
     */
    private static final int itemPaddingH = DensityUtil.dip2px(AppContext.getInstance(), 20);
    private static final int itemPaddingV = DensityUtil.dip2px(AppContext.getInstance(), 25);
    private LiveStateLayout stateLayout;
    private TvRecyclerView recyclerView;
    private FrameLayout recommendLayout;
    private TextView titleView;
    private RecommendAdapter adapter;
    private AnchorFollowView recommendBar;
    private ViewStub recommendViewStub;
    /**
     * Set on every onVideoEndShown call before any view work, so it holds the requested state even
     * if the panel was never inflated.
     */
    private boolean recommendBarShown;

    /**
     * Kept so onRoomViewDestroy can cancel them; each fetch overwrites the previous call.
     */
    private HttpCall recCall;
    private HttpCall historyCall;

    /**
     * Requires recyclerView to be bound already; it runs once, from the first
     * onVideoEndShown(true).
     */
    private void initRecyclerView() {
        adapter = new RecommendAdapter(getActivity(), this);
        recyclerView.setSpacing(itemPaddingH, itemPaddingV);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                if (adapter != null) {
                    adapter.setItemSelectedAt(itemView, position, false);
                }
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                if (adapter != null) {
                    adapter.setItemSelectedAt(itemView, position, true);
                }
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {

            }
        });
    }

    /**
     * zip waits for both observables, and each emits exactly one value even when its request
     * fails, so the combiner always runs once. The merged list is delivered through
     * SchedulerTransformers and either shows the empty tip or fills the adapter.
     */
    private void fetchRecommendData()
    {
        Log.b("RoomRecommendController", "fetch recommend data ");
        // Combines at most one living history room with up to three hot recommendations
        Observable.zip(fetchHistoryList(), fetchRecModel(),
                new Func2<List<HistoryLiveItemModel>, RecModel, List<ExitRecommendListModel>>() {
                    @Override
                    public List<ExitRecommendListModel> call(List<HistoryLiveItemModel> historyModels, RecModel recModel)
                    {
                        // ccids holds the history rooms already added, so the hot list below does
                        // not repeat them.
                        List<Integer> ccids = new ArrayList<Integer>();
                        List<ExitRecommendListModel> data = new ArrayList<ExitRecommendListModel>();
                        for (int position = 0; position < historyModels.size(); position++)
                        {
                            HistoryLiveItemModel history = historyModels.get(position);
                            // A history entry is taken only if it is live and is not the room
                            // being watched. For example, history [offline A, live current room,
                            // live B, live C] yields only B, with mShowType false because its
                            // position is 2.
                            if (history.isLiving() && history.ccid != ChannelDataController.getInstance().getCcidStore().getCcid()) {
                                ExitRecommendListModel hm = ExitRecommendListModel.copyFromHistory(history);
                                hm.mShowType = position == 0;
                                data.add(data.size(), hm);
                                ccids.add(hm.ccid);
                            }
                            // Checked after each entry, so the scan stops as soon as one history
                            // room has been added.
                            if (data.size() >= 1) {
                                break;
                            }
                        }

                        List<RecommendLiveItemModel> recommendLives = new ArrayList<RecommendLiveItemModel>();
                        if (recModel.mHotRec != null && !CollectionUtils.isListEmpty(recModel.mHotRec.liveList))
                        {
                            for (int i = 0; i < recModel.mHotRec.liveList.size(); i++)
                            {
                                // The prior lists of all hot groups are flattened, in order, into
                                // one list.
                                recommendLives.addAll(recommendLives.size(), recModel.mHotRec.liveList.get(i).prior);
                            }
                        }
                        if (!CollectionUtils.isListEmpty(recommendLives))
                        {
                            int count = 0;
                            for (int i = 0; i < recommendLives.size(); i ++)
                            {
                                RecommendLiveItemModel rm = recommendLives.get(i);
                                // Skips rooms already taken from history and the current room;
                                // count goes up only for accepted items. For example, with the
                                // current room at index 0, indices 1, 2 and 3 are taken, and all
                                // get mShowType false because it compares the index i, not count.
                                if (!ccids.contains(rm.ccid) && rm.ccid != ChannelDataController.getInstance().getCcidStore().getCcid()) {
                                    ExitRecommendListModel ex = ExitRecommendListModel.copyFromMainRecommend(rm);
                                    ex.mShowType = i == 0;
                                    data.add(data.size(), ex);
                                    count ++;
                                    if (count >= 3) {
                                        break;
                                    }
                                }
                            }
                        }

                        return data;
                    }
                }).compose(SchedulerTransformers.<List<ExitRecommendListModel>>getTransformer()).subscribe(new Action1<List<ExitRecommendListModel>>() {
                    @Override
                    public void call(List<ExitRecommendListModel> data)
                    {
                        // An empty merge shows the empty tip set in onVideoEndShown; otherwise the
                        // list is replaced and selection moves to the first item.
                        if (data == null || data.size() == 0)
                        {
                            stateLayout.showEmpty();
                        } else {
                            stateLayout.showContent();
                            adapter.setItems(data);
                            recyclerView.setSelection(0);
                        }
                    }
                });
    }

    /**
     * Emits one list and completes on every path: a failure, a null body, a missing data object or
     * an empty livelist each become an empty list, so zip never stalls on this side.
     */
    private Observable<List<HistoryLiveItemModel>> fetchHistoryList()
    {
        return Observable.create(new Observable.OnSubscribe<List<HistoryLiveItemModel>>() {
            @Override
            public void call(final Subscriber<? super List<HistoryLiveItemModel>> subscriber) {
                Map<String, String> params = new HashMap<>();
                params.put("sn", DeviceUtils.getDeviceIdPrefixed5());
                params.put("udid", DeviceUtils.getAndroidId(AppContext.getInstance()));
                // Asks for up to 50 history entries; uid is added only when the session id is
                // valid.
                params.put("size", "50");
                params.put("version", "3");
                params.put("system", "androidtv");
                String uid = UserSettings.getUserSessionId();
                if (StringUtils.isValid(uid)) {
                    params.put("uid", uid);
                }

                // The call is kept so onRoomViewDestroy can cancel it.
                historyCall = ApiClient.executeRequest(UrlBuilder.toApiUrl(ApiUrls.historyListPath), params, new HttpCallback() {
                    @Override
                    public void onFailure(Exception error, int statusCode) {
                        subscriber.onNext(new ArrayList<HistoryLiveItemModel>());
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onSuccess(JSONObject json, int statusCode) {
                        if (json != null) {
                            JSONObject jsonObject = json.optJSONObject("data");
                            if (jsonObject != null) {
                                List<HistoryLiveItemModel> historyModels = JsonModel.parseArray(jsonObject.optJSONArray("livelist"), HistoryLiveItemModel.class);
                                if (historyModels != null && historyModels.size() > 0) {
                                    subscriber.onNext(historyModels);
                                } else {
                                    subscriber.onNext(new ArrayList<HistoryLiveItemModel>());
                                }
                            } else {
                                subscriber.onNext(new ArrayList<HistoryLiveItemModel>());
                            }
                        } else {
                            subscriber.onNext(new ArrayList<HistoryLiveItemModel>());
                        }
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * Emits one RecModel and completes; on failure or a missing data object an empty RecModel is
     * emitted, and the combiner checks mHotRec for null and for an empty list.
     */
    private Observable<RecModel> fetchRecModel()
    {
        return Observable.create(new Observable.OnSubscribe<RecModel>() {
            @Override
            public void call(final Subscriber<? super RecModel> subscriber) {
                Map<String, String> params = new HashMap<>(2);
                params.put("system", "androidtv");
                params.put("app_version", DeviceUtils.getAppVersionName(AppContext.getInstance()));
                params.put("sn", DeviceUtils.getDeviceIdPrefixed5());
                // uid falls back to "0" when the user id is not valid.
                params.put("uid", StringUtils.isValid(UserInfoManager.getInstance().uid) ? UserInfoManager.getInstance().uid : "0");
                recCall = ApiClient.executeRequest(UrlBuilder.toApiUrl(ApiUrls.hotRecPath), params, new HttpCallback() {
                    @Override
                    public void onFailure(Exception error, int statusCode) {
                        subscriber.onNext(new RecModel());
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onSuccess(JSONObject json, int statusCode) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            RecModel recModel = JsonModel.parseObject(data, RecModel.class);
                            subscriber.onNext(recModel);
                        } else {
                            subscriber.onNext(new RecModel());
                        }
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    @Override
    public void onRoomViewDestroy() {
        super.onRoomViewDestroy();
        clearSubscriptions();
        // Cancels TCP handlers under this controller's tag, the same tag given to
        // AnchorFollowView, and both stored HTTP calls.
        TcpHelper.getInstance().cancel("RoomRecommendController");
        HttpUtils.cancel(historyCall);
        HttpUtils.cancel(recCall);
        // recommendBar exists only after the panel has been inflated once.
        if (recommendBar != null) {
            recommendBar.onDestroy();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the stub is found here; inflating waits until the panel is first shown.
        recommendViewStub = (ViewStub) view.findViewById(R.id.layout_room_video_end_recommend);
    }

    @Override
    public void onItemSelected(LiveItemModel item) {
        // Hides the panel before entering the chosen room.
        onVideoEndShown(false);
        EnterRoomBuilder.enterRoom(getActivity(), item);
    }

    @Override
    public void onVideoEndShown(final boolean show) {
        recommendBarShown = show;
        Log.b("RoomRecommendController", "onShowRecommendBar " + show);
        if (show) {
            ((ExitRecommendController) findController("controllers.RoomExitRecommendController")).setExitShown(false);
            // recommendLayout doubles as the inflated-once flag: a ViewStub can be inflated only
            // once, so every view field is bound inside this block.
            if (recommendLayout == null) {
                recommendLayout = (FrameLayout) recommendViewStub.inflate();
                View anchorInfoView = recommendLayout.findViewById(R.id.layout_room_anchor_info);
                titleView = (TextView) recommendLayout.findViewById(R.id.tv_title);
                recyclerView = (TvRecyclerView) recommendLayout.findViewById(R.id.list_recommend);
                stateLayout = (LiveStateLayout) recommendLayout.findViewById(R.id.layout_state);
                // The state layout wraps the list and starts in loading until fetchRecommendData
                // delivers.
                stateLayout.setContentView(recyclerView);
                stateLayout.setEmptyTips(AppResHelper.getString2(R.string.text_no_live_recommend), "");
                stateLayout.showLoading();
                initRecyclerView();
                recommendBar = new AnchorFollowView(getActivity(), anchorInfoView, "RoomRecommendController");
            }
            // Refreshed on every show, along with the title and the list data, since the panel can
            // be shown again for later videos.
            recommendBar.refreshFollowState();
            titleView.setText(ChannelDataController.getInstance().getTitle());
            ToastUtils.setViewVisibility(recommendLayout, View.VISIBLE);
            fetchRecommendData();
        } else {
            // Hiding before the panel was ever inflated only records the flag.
            if (recommendLayout == null) {
                return;
            }
            ToastUtils.setViewVisibility(recommendLayout, View.GONE);
        }
    }

    /**
     * Read by RoomKeyController to decide whether Back leaves the room.
     */
    public boolean isRecommendBarShown() {
        return recommendBarShown;
    }
}
