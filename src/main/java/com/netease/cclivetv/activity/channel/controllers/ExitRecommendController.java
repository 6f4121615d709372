/*
 * Builds and animates a side panel that recommends other live rooms when the viewer leaves one.
 * Once the view exists, it sets up the list and the state layout, then zips two HTTP requests (the
 * viewer's history and the hot recommendations) into one list. That list holds at most one history
 * room and three recommended rooms, each section under a title, with the current room left out.
 * setExitShown slides the panel in or out from the left and ignores requests for the state it
 * already has. Picking a room hides the panel and enters that room, and onRoomViewDestroy cancels
 * both request handles.
 */
package com.netease.cclivetv.activity.channel.controllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.netease.cc.common.okhttp.HttpUtils;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.common.okhttp.call.HttpCall;
import com.netease.cc.common.ui.ToastUtils;
import com.netease.cc.rx.SchedulerTransformers;
import com.netease.cc.utils.ApiClient;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.CollectionUtils;
import com.netease.cc.utils.DensityUtil;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.ThrottledClickListener;
import com.netease.cc.utils.UrlBuilder;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.channel.enterroom.EnterRoomBuilder;
import com.netease.cclivetv.activity.channel.controllers.adapter.ExitRecommendAdapter;
import com.netease.cclivetv.activity.channel.controllers.base.BaseController;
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

/**
 * 退出房间时的房间推荐
 */
public class ExitRecommendController
        extends BaseController
        implements LiveItemCallback {

    /**
     * Each spacing is 20 dp converted to pixels once, when the class loads, using the application
     * context; both axes use the same value.
     */
    private static final int horizontalSpacing =
            DensityUtil.dip2px(AppContext.getInstance(), 20f); // 每个item在水平方向的间距
    private static final int verticalSpacing =
            DensityUtil.dip2px(AppContext.getInstance(), 20f); // 每个item在垂直方向的间距

    /**
     * Root of the panel. Its layout width is set in onViewCreated from a dimension resource, and
     * that width is also how far the slide animation travels.
     */
    private FrameLayout exitRecommendLayout;

    //推荐的房间列表
    private TvRecyclerView recommendList;
    private ExitRecommendAdapter adapter;
    private LiveStateLayout stateLayout;
    /**
     * These handles are assigned only when the zipped observables are subscribed, so they stay
     * null until loadRecommendations runs. They are kept so onRoomViewDestroy can cancel them.
     */
    private HttpCall liveRequestCall;
    private HttpCall recommendRequestCall;

    /**
     * Holds the requested shown state. It flips before the animation starts, so during a slide it
     * can differ from what is on screen.
     */
    private boolean exitShowing = false;

    //向UI主线程发送消息的handler对象
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Slides the panel by its own layout width. Showing moves translationX from -width to 0; for
     * example, a 400 px wide panel starts fully off the left edge and ends in place. Hiding runs
     * the reverse, and nothing happens before onViewCreated has found the layout.
     */
    private void slideExitLayout(final boolean show) {
        if (exitRecommendLayout == null) {
            return;
        }

        ObjectAnimator anim;
        if (show) {
            anim = ObjectAnimator.ofFloat(exitRecommendLayout, "translationX",
                    -exitRecommendLayout.getLayoutParams().width, 0f);
        } else {
            anim = ObjectAnimator.ofFloat(exitRecommendLayout, "translationX",
                    0f, -exitRecommendLayout.getLayoutParams().width);
        }
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The panel becomes visible at the start of both directions so the hide slide can
                // be seen. GONE is applied only when the hide finishes, which then takes the panel
                // out of layout and focus.
                exitRecommendLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    exitRecommendLayout.setVisibility(View.GONE);
                } else {
                    // The hint toast is posted to the main looper after the show slide ends, not
                    // shown inline from the listener.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showResourceToast(AppContext.getInstance(), R.string.tips_exit_room_recommend,
                                    Toast.LENGTH_SHORT);
                        }
                    });

                }
            }
        });
        // Both directions last 200 ms and use an accelerating curve.
        anim.setDuration(200);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.start();
    }

    /**
     * The adapter gets this controller as its item callback, so picking a room arrives in
     * onItemSelected below.
     */
    private void setupList() {
        adapter = new ExitRecommendAdapter(getActivity(), this);
        recommendList.setSpacing(horizontalSpacing, verticalSpacing);
        recommendList.setAdapter(adapter);
        recommendList.setSelectedItemAtCentered(true);
        recommendList.setOnItemListener(new TvRecyclerView.OnItemListener() {
            // Focus changes are passed to the adapter: pre-selected callbacks call
            // setItemSelectedAt with false and selected callbacks call it with true.
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                adapter.setItemSelectedAt(itemView, position, false);
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                adapter.setItemSelectedAt(itemView, position, true);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
            }
        });
    }

    /**
     * The state layout wraps the list and starts in loading. loadRecommendations later switches it
     * to empty or to content.
     */
    private void setupStateLayout() {
        stateLayout.setContentView(recommendList);
        stateLayout.setEmptyTips(AppResHelper.getString2(R.string.text_no_live_recommend), "");
        stateLayout.setErrorRefreshClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
            }
        });

        stateLayout.showLoading();
    }

    /**
     * 加载房间推荐信息
     */
    private void loadRecommendations() {

        // 房间推荐由两部分组成：历史房间中正在开播的房间、热门推荐中的开播房间

        final int TITLE_COUNT = 2;//历史标题和历史房间占两个Item

        // Both sources emit one value and complete in their success and error callbacks. A failed
        // request supplies an empty list or a new RecModel, so zip can still combine and build a
        // list.
        Observable.zip(fetchHistoryLives(), fetchRecModel(),
                new Func2<List<HistoryLiveItemModel>, RecModel, List<ExitRecommendListModel>>() {
                    @Override
                    public List<ExitRecommendListModel> call(List<HistoryLiveItemModel> history, RecModel recModel) {


                        // 生成历史房间结果
                        List<Integer> ccidList = new ArrayList<Integer>();
                        List<ExitRecommendListModel> listModels = new ArrayList<>(); // 最终listModel

                        // These counts decide where the titles go: the history title is added only
                        // when historyCount is positive, and the recommend title's index depends
                        // on historyCount.
                        int historyCount = 0;
                        int recommendCount = 0;

                        // 历史房间中正在开播的房间数目
                        for (HistoryLiveItemModel lm : history) {
                            // A history room qualifies only if it is live and its ccid differs
                            // from the room being left.
                            if (lm.isLiving() && lm.ccid != ChannelDataController.getInstance().getCcidStore().getCcid()) {
                                ExitRecommendListModel erlm = ExitRecommendListModel.copyFromHistory(lm);

                                listModels.add(listModels.size(), erlm);
                                ccidList.add(erlm.ccid);
                                historyCount++;

                            }

                            // This check runs after every item, so the loop stops at the first
                            // qualifying room and the history section holds at most one room.
                            if (historyCount >= 1) {
                                break;
                            }
                        }
                        // The title is inserted at index 0 after the loop so it comes before the
                        // room: [A] becomes [history title, A].
                        if (historyCount > 0) {
                            //插入历史房间标题栏
                            listModels.add(0, ExitRecommendListModel.createHistoryTitle());

                        }

                        // 主页推荐房间，筛选掉重复的
                        List<RecommendLiveItemModel> recModels = new ArrayList<>();

                        // Flattens the prior list of every hot-recommendation group, in order,
                        // into one candidate list. A null mHotRec or an empty liveList leaves the
                        // list empty.
                        if (recModel.mHotRec != null) {
                            if (!CollectionUtils.isListEmpty(recModel.mHotRec.liveList)) {

                                for (int i = 0; i < recModel.mHotRec.liveList.size(); i++) {
                                    List<RecommendLiveItemModel> itemModels = recModel.mHotRec.liveList.get(i).prior;
                                    recModels.addAll(recModels.size(), itemModels);
                                }
                            }
                        }

                        if (!CollectionUtils.isListEmpty(recModels)) {

                            for (RecommendLiveItemModel lm : recModels) {
                                // Skips a candidate whose ccid was already taken from history or
                                // matches the current room, so the history room is not repeated
                                // below.
                                if (ccidList.contains(lm.ccid) || lm.ccid == ChannelDataController.getInstance().getCcidStore().getCcid()) {
                                    continue;
                                }
                                ExitRecommendListModel erlm = ExitRecommendListModel.copyFromMainRecommend(lm);
                                listModels.add(listModels.size(), erlm);
                                recommendCount++;
                                if (recommendCount >= 3) { //最多展示3个推荐
                                    break;
                                }
                            }
                            if (recommendCount > 0) {
                                // The recommend title goes after the history pair when there is
                                // one. Example: history room A and candidates R1, R2, R3 give
                                // [history title, A, R1, R2, R3], and inserting at TITLE_COUNT (2)
                                // gives [history title, A, recommend title, R1, R2, R3]. Without
                                // history the title goes to index 0.
                                listModels.add(historyCount > 0 ? TITLE_COUNT : 0, ExitRecommendListModel
                                        .createRecommendTitle());
                            }
                        }
                        return listModels;
                    }
                })
                .compose(SchedulerTransformers.<List<ExitRecommendListModel>>getTransformer())
                .subscribe(new Action1<List<ExitRecommendListModel>>() {
                    @Override
                    public void call(List<ExitRecommendListModel> listModels) {
                        // An empty combined list (no qualifying history room and no usable
                        // recommendation) shows the empty tip instead of the list.
                        if (listModels == null || listModels.size() == 0) {
                            stateLayout.showEmpty();
                        } else {
                            stateLayout.showContent();
                            adapter.setItems(listModels);
                            // Index 1 is the first room in every non-empty result, because index 0
                            // is always a section title.
                            recommendList.setSelection(1);
                        }
                    }
                });
    }

    /**
     * Requests up to 50 history entries for this device and user. It emits the parsed livelist, or
     * an empty list when the body, data or list is missing or the request errors, and then
     * completes.
     */
    private Observable<List<HistoryLiveItemModel>> fetchHistoryLives() {
        return Observable.create(new Observable.OnSubscribe<List<HistoryLiveItemModel>>() {
            @Override
            public void call(final Subscriber<? super List<HistoryLiveItemModel>> subscriber) {
                Map<String, String> params = new HashMap<>();
                params.put("sn", DeviceUtils.getDeviceIdPrefixed5());
                params.put("udid", DeviceUtils.getAndroidId(AppContext.getInstance()));
                params.put("size", "50");
                params.put("version", "3");
                params.put("system", "android");
                // 非登陆状态下，uid为空则置为"0"
                String uid = UserSettings.getUserSessionId();
                params.put("uid", !StringUtils.isValid(uid) ? "0" : uid);

                String historyUrl = UrlBuilder.toApiUrl(ApiUrls.historyListPath);
                // The handle is stored only when the observable is subscribed, so
                // onRoomViewDestroy can cancel only a request that was actually started.
                liveRequestCall = ApiClient.executeRequest(historyUrl, params, new HttpCallback() {
                    @Override
                    public void onError(Exception exception, int code) {

                        subscriber.onNext(new ArrayList<HistoryLiveItemModel>());
                        subscriber.onCompleted();

                    }

                    @Override
                    public void onResponse(JSONObject body, int statusCode) {
                        if (body != null) {
                            JSONObject data = body.optJSONObject("data");
                            if (data != null) {
                                List<HistoryLiveItemModel> lives = JsonModel.parseArray(data.optJSONArray("livelist"),
                                        HistoryLiveItemModel.class);
                                if (lives != null && lives.size() > 0) {
                                    subscriber.onNext(lives);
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
     * Requests hot recommendations for this app version, device and uid, using "0" when
     * UserInfoManager has no valid uid. A data object is parsed into RecModel; a missing data
     * object or an error yields a new RecModel, and the zip step copes with a null mHotRec or an
     * empty list.
     */
    private Observable<RecModel> fetchRecModel() {
        return Observable.create(new Observable.OnSubscribe<RecModel>() {
            @Override
            public void call(final Subscriber<? super RecModel> subscriber) {

                Map<String, String> params = new HashMap<>(2);

                params.put("system", "androidtv");

                String appVersion = DeviceUtils.getAppVersionName(AppContext.getInstance());
                params.put("app_version", appVersion);
                params.put("sn", DeviceUtils.getDeviceIdPrefixed5());
                String uid = StringUtils.isValid(UserInfoManager.getInstance().uid) ?
                        UserInfoManager.getInstance().uid : "0";
                params.put("uid", uid);

                String recUrl = UrlBuilder.toApiUrl(ApiUrls.hotRecPath);
                recommendRequestCall = ApiClient.executeRequest(recUrl, params, new HttpCallback() {
                    @Override
                    public void onResponse(JSONObject body, int statusCode) {
                        JSONObject data = body.optJSONObject("data");
                        if (data != null) {
                            RecModel recModel = JsonModel.parseObject(data, RecModel.class);
                            subscriber.onNext(recModel);
                        } else {
                            subscriber.onNext(new RecModel());
                        }

                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(Exception exception, int i) {

                        subscriber.onNext(new RecModel());
                        subscriber.onCompleted();

                    }

                });
            }
        });
    }

    /**
     * 生命周期方法
     */
    @Override
    public void onRoomViewDestroy() {
        // Cancels both request handles; they are still null if loadRecommendations never ran.
        super.onRoomViewDestroy();
        HttpUtils.cancel(liveRequestCall);
        HttpUtils.cancel(recommendRequestCall);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        exitRecommendLayout = (FrameLayout) view.findViewById(R.id.layout_room_exit_recommend);

        // The width is forced to a fixed pixel size here because slideExitLayout reads
        // getLayoutParams().width as its travel distance.
        ViewGroup.LayoutParams lp = exitRecommendLayout.getLayoutParams();
        lp.width = (int) AppResHelper.getDimension2(R.dimen.width_exit_recommend_layout);
        exitRecommendLayout.setLayoutParams(lp);

        recommendList = (TvRecyclerView) exitRecommendLayout.findViewById(R.id.list_exit_recommend);
        stateLayout = (LiveStateLayout) exitRecommendLayout.findViewById(R.id.layout_state);
        setupList();
        setupStateLayout();

        // Loading starts as soon as the view exists, so the list can be filled while the panel is
        // still hidden.
        loadRecommendations();
    }

    @Override
    public void onItemSelected(LiveItemModel livingShow) {
        exitShowing = false;
        slideExitLayout(false);
        EnterRoomBuilder.enterRoom(getActivity(), livingShow);
    }

    @Override
    public void onVideoEndShown(boolean shown) {
        super.onVideoEndShown(shown);
        // The video-end panel showing or hiding closes the exit panel.
        if (exitShowing) {
            setExitShown(false);
        }
    }

    // 显示隐藏推荐
    void setExitShown(boolean shown) {
        // A request for the current state is ignored, so calling setExitShown(true) twice animates
        // only once.
        if (exitShowing != shown) {
            exitShowing = shown;
            slideExitLayout(shown);
        }
    }

    /**
     * Returns the requested state, which is already true while the slide-in is still running.
     */
    boolean isExitShown() {
        return exitShowing;
    }

}
