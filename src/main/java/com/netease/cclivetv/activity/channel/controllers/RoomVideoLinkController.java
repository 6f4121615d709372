/*
 * Shows a second live video beside the room's main player while a link (co-streaming) session is
 * active, and restores the full-size layout when it ends. Three TCP response handlers parse link
 * broadcasts and post messages to a main-looper Handler. That Handler either applies a
 * LinkUserVideoModel, which resizes both players, builds report params and starts a lazily created
 * PlayerController, or clears the link. The player's callbacks drive the loading, buffering and
 * error views. Room lifecycle callbacks stop, restart or release the player, and EventBus events
 * forward info-view and login state to it as JSON commands.
 */
package com.netease.cclivetv.activity.channel.controllers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.netease.cc.ccplayerwrapper.Constants;
import com.netease.cc.ccplayerwrapper.PlayerController;
import com.netease.cc.ccplayerwrapper.PlayerLayout;
import com.netease.cc.ccplayerwrapper.PlayerReportParams;
import com.netease.cc.ccplayerwrapper.VideoConfig;
import com.netease.cc.common.anim.AnimationFactory;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.event.base.CcEvent;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.ui.ToastUtils;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.EventBusUtils;
import com.netease.cc.utils.NetWorkUtil;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.ThrottledClickListener;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.channel.controllers.base.BaseController;
import com.netease.cclivetv.activity.channel.controllers.model.LinkUserVideoModel;
import com.netease.cclivetv.activity.channel.roomdata.ChannelDataController;
import com.netease.cclivetv.activity.channel.roomdata.RoomTcpSender;
import com.netease.cclivetv.constants.ApiUrls;
import com.netease.cclivetv.controller.login.event.LoginEvent;
import com.netease.cclivetv.controller.uinfo.UserInfoManager;
import com.netease.cclivetv.prefs.AdAccount;
import com.netease.cclivetv.prefs.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.g;

/**
 * Keeps one link session at a time in linkVideoModel, and one PlayerController that is reused
 * across sessions until the room is exited.
 */
public class RoomVideoLinkController extends BaseController implements g.f {
    // constants
    private static final String TAG = "RoomVideoLinkController";
    /**
     * Every broadcast registration uses this tag, so the single cancel call in onRoomViewDestroy
     * removes all of them at once.
     */
    private static final String MODULE_TAG_LINK = "TAG_LINK";

    /**
     * Created on first use by fillPlayerParams and then overwritten field by field for each new
     * link, so the same instance is passed to every VideoConfig.
     */
    private PlayerReportParams playerParams = null;

    /**
     * Stays null until initPlayer runs. clearLink and onStop only stop it, and onExitRoom releases
     * it and sets it back to null.
     */
    private PlayerController player;

    // 视频模块
    @BindView(R.id.cc_player_view)
    PlayerLayout mCcPlayerView;
    @BindView(R.id.cc_link_player_view)
    PlayerLayout mLinkPlayerView;
    @BindView(R.id.layout_link_video)
    FrameLayout mLayoutLinkVideo;
    @BindView(R.id.layout_link_video_buffer)
    RelativeLayout mLayoutLinkVideoBuffer;
    @BindView(R.id.img_link_video_tip)
    ImageView mImgLinkVideoTip;
    @BindView(R.id.text_link_video_tip)
    TextView mTextLinkVideoTip;
    @BindView(R.id.btn_reload_link)
    Button mBtnReloadLink;
    @BindView(R.id.tv_link_tips)
    TextView mLinkTips;
    /**
     * The loading and buffering animations are separate instances, so resetting one for the error
     * view does not restart or cancel the other.
     */
    private Animation loadingAnim = AnimationFactory.createLoadingAnimation();
    private Animation bufferAnim = AnimationFactory.createLoadingAnimation();

    // variables
    private Unbinder unbinder;
    /**
     * Set only when onStop actually stopped a playing player. onRoomViewStart reads it to decide
     * whether to resume, then clears it.
     */
    private boolean needRestart = false;
    /**
     * The link currently shown, or null when there is none. applyLinkModel compares incoming
     * models against it by mCcid only.
     */
    private LinkUserVideoModel linkVideoModel;
    /**
     * Set by a player error and cleared by showVideoDefault. While it is true, buffering start/end
     * infos are ignored so the error view stays in place.
     */
    private boolean hasError = false;

    /**
     * All model changes and view updates go through this main-looper handler, whatever thread the
     * TCP handlers are called on. Message 0 carries a LinkUserVideoModel in obj, and message 1
     * clears the link.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    applyLinkModel((LinkUserVideoModel) msg.obj);
                    break;
                case 1:
                    clearLink();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the four cids registered under sid 536. Three of them can start a link and one ends
     * it.
     */
    private TcpResponseHandler videoLinkHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String token, short sid, short cid, JsonData jsonData) {
            Log.info(TAG, "video link info: sid=" + sid + " cid=" + cid + jsonData, true);
            // The remote switch defaults to true, so these broadcasts are acted on unless the
            // config explicitly turns them off.
            if (!AppConfig.getBooleanValue("tv_enable_video_link", true)) {
                return;
            }
            Message msg;
            switch (cid) {
            case 7:
            case -16383:
            case -16381:
                // A missing "result" defaults to -1 here, so only an explicit 0 with a non-null
                // "data" object produces a model.
                if (jsonData.mJsonData.optInt("result", -1) != 0) {
                    break;
                }
                JSONObject dataObj = jsonData.mJsonData.optJSONObject("data");
                if (dataObj == null) {
                    break;
                }
                LinkUserVideoModel videoModel = new LinkUserVideoModel(dataObj, false);
                msg = Message.obtain(handler, 0, videoModel);
                msg.sendToTarget();
                break;
            // This cid clears the link with no result or channel check, unlike the end broadcasts
            // in the other two handlers.
            case -16382:
                msg = Message.obtain(handler, 1);
                msg.sendToTarget();
                break;
            default:
                break;
            }
        }
    };

    // 普通主播的连麦（发言/多人视频）状态
    private TcpResponseHandler commonLinkHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String token, short sid, short cid, JsonData jsonData) {
            Log.info(TAG, "common link info: sid=" + sid + " cid=" + cid + jsonData, true);
            switch (cid) {
                case 1:
                case -32767:
                    // 连麦主信息广播 / 连麦开始广播
                    handleCommonVideoLinkState(jsonData);
                    break;
                case -32766:
                    // 连麦结束广播
                    JSONObject dataObj = jsonData.mJsonData.optJSONObject("data");
                    // A missing "data" object, or a "cid" that is not the current channel (a
                    // missing cid defaults to -1), leaves the link untouched.
                    if (dataObj != null) {
                        int channelId = dataObj.optInt("cid", -1);
                        if (ChannelDataController.getInstance().isCurrentChannel(channelId)) {
                            handler.obtainMessage(1).sendToTarget();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    // 游戏明星的连麦状态
    private TcpResponseHandler gameStarLinkHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String token, short sid, short cid, JsonData jsonData) {
            // Handles sid 35. Cid 11 accepts the state as reported, cid 1 also requires open and
            // connect to both be 1, and cid 9 ends the link.
            switch (cid) {
                case 11:
                    // 连麦主信息广播
                    handleGameStarVideoLinkState(jsonData,false);
                    break;

                case 1:
                    // 连麦开始广播
                    handleGameStarVideoLinkState(jsonData, true);
                    break;
                case 9:
                    // optInt here defaults to 0, so an end broadcast with no "result" key is
                    // treated as success.
                    int result = jsonData.mJsonData.optInt("result");
                    if (result == 0) {
                        JSONObject data = jsonData.mJsonData.optJSONObject("data");
                        if (data != null) {
                            int revChannelId = data.optInt("subcid", -1);
                            Log.info(TAG,"handleGameStarVideoLinkEnd currentChannelId:"+ ChannelDataController.getInstance().getChannelId()+"  revChannelId: "+revChannelId,true);
                            if(ChannelDataController.getInstance().isCurrentChannel(revChannelId)){
                                handler.obtainMessage(1).sendToTarget();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 处理「普通主播的连麦（发言/多人视频）」状态
     */
    private void handleCommonVideoLinkState(JsonData jsonData) {
        // A missing "result" defaults to 0 and counts as success. "data" is read without a null
        // check before optInt is called on it.
        int result = jsonData.mJsonData.optInt("result");
        if (result == 0) {
            JSONObject dataObj = jsonData.mJsonData.optJSONObject("data");
            // Only a broadcast for the channel currently shown is applied. Any other cid,
            // including the -1 default, is dropped.
            int cid = dataObj.optInt("cid", -1);
            if (ChannelDataController.getInstance().isCurrentChannel(cid)) {
                LinkUserVideoModel videoModel = new LinkUserVideoModel(dataObj, true);
                Message msg = Message.obtain(handler, 0, videoModel);
                msg.sendToTarget();
            }
        }else if(result == 2059){
            Log.info(TAG,"handleCommonVideoLinkState 当前频道没有连麦",true);
        }
    }

    /**
     * 处理「游戏明星的连麦」状态
     */
    private void handleGameStarVideoLinkState(JsonData jsonData, boolean requireConnected) {
        int result = jsonData.mJsonData.optInt("result");
        if (result == 0) {
            JSONObject data = jsonData.mJsonData.optJSONObject("data");
            if (data != null) {
                int revChannelId = data.optInt("subcid", -1);
                Log.info(TAG,"handleGameStarVideoLinkState currentChannelId:"+ ChannelDataController.getInstance().getChannelId()+"  revChannelId: "+revChannelId,true);
                if (ChannelDataController.getInstance().isCurrentChannel(revChannelId)) {
                    // Both flags default to 0 when absent, so a cid 1 broadcast without them is
                    // rejected by the check below.
                    int open = data.optInt("open", 0);
                    int connect = data.optInt("connect", 0);
                    // 需要时，必须同时 open 与 connect 才算已连麦
                    if (requireConnected && (open != 1 || connect != 1)) {
                        return;
                    }
                    // optString gives an empty string for a missing key, so no model is built
                    // unless both the ccid and the URL are present and non-empty.
                    String ccid = data.optString("mic2_ccid");
                    String mobileUrl = data.optString("mobileurl");
                    Log.info(TAG, "handleGameStarVideoLinkState 游戏星秀 连麦：mobileUrl = " + mobileUrl);
                    if (!StringUtils.isEmpty(ccid) && !StringUtils.isEmpty(mobileUrl)) {
                        LinkUserVideoModel videoModel = new LinkUserVideoModel();
                        // The string ccid is converted with StringUtils.parseInt. A value of 0 or
                        // below is later rejected by playVideo.
                        videoModel.mCcid = StringUtils.parseInt(ccid);
                        videoModel.mMobileUrl = mobileUrl;
                        Message msg = Message.obtain(handler, 0, videoModel);
                        msg.sendToTarget();
                    }
                }
            }
        }
    }

    /**
     * 应用连麦信息
     */
    private void  applyLinkModel(LinkUserVideoModel videoModel) {
        // The dedupe looks only at mCcid. A repeat broadcast for the same anchor, even with a
        // different URL, does not restart playback.
        if (linkVideoModel != null && linkVideoModel.mCcid == videoModel.mCcid) {
            // 同一个
            return;
        }

        // The model is stored even when it has no link video. A later model with the same ccid is
        // then skipped by the check above, and nothing is played for it.
        linkVideoModel = videoModel;
        // The order matters. The layout and loading view are set first, playerParams is filled
        // from the newly stored model, and only then does playback start with those params.
        if (linkVideoModel.hasLink() && linkVideoModel.hasLinkVideo()) {
            adjustVideoLayoutForLink(true);
            showVideoDefault();
            fillPlayerParams();
            startPlayback();
            // Event 32 is posted only after playback has been started. clearLink posts event 33
            // for the opposite transition.
            EventBus.getDefault().post(new CcEvent(32));
        }
    }

    /**
     * 连麦时调整视频布局
     *
     * @param linking 是否连麦
     */
    private void adjustVideoLayoutForLink(boolean linking) {
        Log.info(TAG,"adjustVideoLayoutForLink linking="+linking,true);
        // The link container is shown or hidden together with the resize, so the buffer and error
        // overlays inside it disappear when the link ends.
        mLayoutLinkVideo.setVisibility(linking ? View.VISIBLE : View.GONE);
        FrameLayout.LayoutParams ccPlayerLlp = (FrameLayout.LayoutParams) mCcPlayerView.getLayoutParams();
        FrameLayout.LayoutParams linkPlayerLlp = (FrameLayout.LayoutParams) mLinkPlayerView.getLayoutParams();
        ccPlayerLlp.gravity = Gravity.CENTER;
        linkPlayerLlp.gravity = Gravity.CENTER;
        // When not linking, both players fill the parent and stay centred.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (linking) {
            // Example: a 1920x1080 screen has a ratio of about 1.778, which meets the 16/9 test.
            // Width becomes 1080 * 0.8888889 = 960 and the height stays MATCH_PARENT, so the two
            // 960-wide players, one pinned right and one left, fill the 1920 width.
            if (DeviceUtils.getScreenRatio(getActivity()) >= 16.0f / 9) {
                // 屏幕比不小于 16:9 时，两个播放器左右贴边
                width = (int) (DeviceUtils.getScreenHeight(getActivity()) * 0.8888889f);
                ccPlayerLlp.gravity=Gravity.RIGHT;
                linkPlayerLlp.gravity=Gravity.LEFT;
            }else if(DeviceUtils.getScreenRatio(getActivity()) < 16.0f / 9){
                width = DeviceUtils.getScreenWidth(getActivity())/2;
                height = (int)(width/0.8888889f);
            }
        }
        // Both players always get the same width and height, and the new params are set back on
        // the views so the layout is requested again.
        linkPlayerLlp.width = width;
        ccPlayerLlp.width = width;
        linkPlayerLlp.height= height;
        ccPlayerLlp.height=  height;
        mCcPlayerView.setLayoutParams(ccPlayerLlp);
        mLinkPlayerView.setLayoutParams(linkPlayerLlp);

    }

    /**
     * Registers each sid/cid pair separately with the handler that switches on that cid. All use
     * MODULE_TAG_LINK so they can be cancelled together.
     */
    private void registerTcpReceivers() {
        // 注册视频连麦相关的tcp广播对象
        TcpHelper.getInstance().recvBroadcast(MODULE_TAG_LINK, (short) 536, (short) 7, true, videoLinkHandler);
        TcpHelper.getInstance().recvBroadcast(MODULE_TAG_LINK, (short) 536, (short) -16383, true, videoLinkHandler);
        TcpHelper.getInstance().recvBroadcast(MODULE_TAG_LINK, (short) 536, (short) -16382, true, videoLinkHandler);
        TcpHelper.getInstance().recvBroadcast(MODULE_TAG_LINK, (short) 536, (short) -16381, true, videoLinkHandler);

        TcpHelper.getInstance().recvBroadcast(MODULE_TAG_LINK, (short) 538, (short) 1, true, commonLinkHandler);
        TcpHelper.getInstance().recvBroadcast(MODULE_TAG_LINK, (short) 538, (short) -32767, true, commonLinkHandler);
        TcpHelper.getInstance().recvBroadcast(MODULE_TAG_LINK, (short) 538, (short) -32766, true, commonLinkHandler);


        TcpHelper.getInstance().recvBroadcast(MODULE_TAG_LINK, (short) 35, (short) 1, true, gameStarLinkHandler);
        TcpHelper.getInstance().recvBroadcast(MODULE_TAG_LINK, (short) 35, (short) 9, true, gameStarLinkHandler);
        TcpHelper.getInstance().recvBroadcast(MODULE_TAG_LINK, (short) 35, (short) 11, true, gameStarLinkHandler);
    }

    /**
     * 连麦结束：停止连麦播放器并恢复视频布局
     */
    private void clearLink() {
        // The player is only stopped, not released, so the next link reuses the same instance
        // through initPlayer.
        if (player != null) {
            player.stop();
        }
        linkVideoModel = null;
        // The model is cleared before the layout reset, so a later broadcast for the same ccid is
        // applied again instead of being treated as a duplicate.
        adjustVideoLayoutForLink(false);
        EventBus.getDefault().post(new CcEvent(33));
    }

    private void fillPlayerParams() {
        // When linkVideoModel is null, the params keep whatever values the previous link set.
        if (playerParams == null) {
            playerParams = new PlayerReportParams();
        }
        if (linkVideoModel != null) {
            playerParams.ccid = ChannelDataController.getInstance().getCcidStore().getCcid();
            playerParams.appVersion = DeviceUtils.getAppVersionName(AppContext.getInstance());
            playerParams.templateId = ChannelDataController.getInstance().getTemplateId();
            playerParams.roomId = linkVideoModel.mRoomId;
            playerParams.channelId = linkVideoModel.mCid;
            // The room, channel and anchor ccid come from the link model, while ccid and
            // templateId describe the room being watched.
            playerParams.anchorCcid = linkVideoModel.mCcid;
            playerParams.urs = AdAccount.resolveAccount(UserInfoManager.getInstance().sessionKey);
            playerParams.uid = StringUtils.parseInt(UserInfoManager.getInstance().uid);
            playerParams.eid = StringUtils.parseInt(UserInfoManager.getInstance().nickname);
            playerParams.deviceIdPrefixed5 = DeviceUtils.getDeviceIdPrefixed5();
            playerParams.androidId = DeviceUtils.getAndroidId(AppContext.getInstance());
            playerParams.deviceIdPrefixed1 = DeviceUtils.getDeviceIdPrefixed1();
            playerParams.networkType = NetWorkUtil.getNetworkType(AppContext.getInstance());
            playerParams.event = "join";
        }
    }

    private void initPlayer() {
        // Creates the player only once and attaches it to mLinkPlayerView, with this controller
        // passed as the third constructor argument. The dev-mode and debug-log flags follow
        // ApiUrls.devMode.
        if (player == null) {
            player = new PlayerController(AppContext.getInstance(), mLinkPlayerView, this);
            player.setDevMode(ApiUrls.devMode);
            player.setDebugLog(ApiUrls.devMode);
        }
    }

    /**
     * initPlayer already checks for null, so this behaves the same as resumePlayback.
     */
    private void startPlayback() {
        if (player == null) {
            initPlayer();
        }
        playVideo();
    }

    /**
     * 播放连麦视频
     */
    private void playVideo() {
        // Returns without playing when there is no model, the model has no link video, or the ccid
        // is 0 or negative. The loading view set earlier stays visible in those cases.
        if (linkVideoModel == null || !linkVideoModel.hasLinkVideo()) {
            return;
        }
        if (linkVideoModel.mCcid <= 0) {
            Log.warn("TAG_VIDEO", String.format("starting video with %s ccid", linkVideoModel.mCcid), true);
            return;
        }
        // Builds a live config keyed by the link ccid, with sound on, no looping, and the shared
        // playerParams attached.
        VideoConfig config = new VideoConfig.Builder()
                .setVideoType(VideoConfig.VIDEO_TYPE.LIVE_CCID)
                .setCcid(String.valueOf(linkVideoModel.mCcid))
                .setDevMode(ApiUrls.devMode)
                .setPlayerParams(playerParams)
                .setVbr("blueray")
                .setMute(false)
                .setLiveMode()
                .setScaleType(3)
                .setDecodeType(1)
                .setLoop(false)
                .build();
        // The command is sent before play. useHttpFlv is 1 only when the config value is 1, which
        // is its default. On a JSONException the trace is printed and the partly filled object is
        // still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", 201);
            json.put("operation", 1);
            json.put("useHttpFlv", AppConfig.getIntValue("tv_enable_httpflv", 1) == 1 ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        player.sendCommand(json);
        player.play(config);
    }


    /**
     * Used after onStop. It replays the stored linkVideoModel without touching the layout or the
     * loading view.
     */
    private void resumePlayback (){
        initPlayer();
        playVideo();
    }

    /**
     * Resets the error flag first, so buffering infos are handled again, then shows the loading
     * overlay with the reload button and tip text hidden.
     */
    private void showVideoDefault() {
        Log.info(TAG, "RoomVideoController showVideoDefault ", true);
        hasError = false;
        // Returns early when the views are not bound, for example after onRoomViewDestroy has
        // unbound them.
        if (mLayoutLinkVideo == null) {
            return;
        }
        ToastUtils.setViewVisibility(mBtnReloadLink, View.GONE);
        ToastUtils.setViewVisibility(mLayoutLinkVideoBuffer, View.VISIBLE);
        if (mImgLinkVideoTip != null) {
            mImgLinkVideoTip.setBackgroundResource(R.drawable.bg_room_video_loading);
            if (this.loadingAnim != null) {
                mImgLinkVideoTip.setAnimation(this.loadingAnim);
                this.loadingAnim.reset();
                this.loadingAnim.start();
            }
        }
        ToastUtils.setViewVisibility(mTextLinkVideoTip, View.GONE);
        hideBufferingView();
    }

    /**
     * Called for the first video frame (what 403), not for what 1. The player view stays hidden
     * under the overlay until the first picture arrives.
     */
    private void onMediaPrepared() {
        Log.info(TAG, "RoomVideoController onMediaPrepared", true);
        ToastUtils.setViewVisibility(mLayoutLinkVideoBuffer, View.GONE);
        ToastUtils.setViewVisibility(mLinkPlayerView,View.VISIBLE);
        hideBufferingView();
    }

    /**
     * Acts only while the player reports PLAYING, so buffering before the first start shows no
     * extra spinner.
     */
    private void showBufferingView() {
        Log.info(TAG, "RoomVideoController onMediaInfoBufferingStart", true);
        if (player != null && player.getPlayState().equals(Constants.PLAY_STATE.PLAYING)) {
            String logMsgMark = "RoomVideoController addVideoBufferingView";
            String logDetail = null;
            if (mLayoutLinkVideo != null) {
                // The buffering view is looked up by id inside the link container, so repeated
                // buffering starts add it at most once.
                LinearLayout tmp = (LinearLayout) mLayoutLinkVideo.findViewById(R.id.layout_video_buffering_progress);
                if (tmp == null) {
                    tmp = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_video_buffering_progress, null);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER;
                    if (mLayoutLinkVideo.indexOfChild(tmp) < 0) {
                        mLayoutLinkVideo.addView(tmp, layoutParams);
                        ImageView img = (ImageView) tmp.findViewById(R.id.progress_video_buffer);
                        if (this.bufferAnim != null) {
                            img.setAnimation(this.bufferAnim);
                            this.bufferAnim.reset();
                            this.bufferAnim.start();
                        }
                        tmp.findViewById(R.id.tips_buffer).setVisibility(View.VISIBLE);
                    }
                    logDetail = logMsgMark + " ok";
                } else {
                    logDetail = logMsgMark + " has added !";
                }
            } else {
                logDetail = logMsgMark + " fail .. layoutVideo is null !";
            }
            Log.info(TAG, logDetail, false);
        }
    }

    /**
     * Uses removeBufferingView, which does nothing beyond logging when the view is absent.
     */
    private void hideBufferingView() {
        removeBufferingView();
    }

    private void removeBufferingView() {
        Log.info(TAG, "RoomVideoController onMediaInfoBufferingEnd", true);
        String logMsgMark = "RoomVideoController removeVideoBufferingView";
        String logDetail = null;
        if (mLayoutLinkVideo != null) {
            LinearLayout tmp = (LinearLayout) mLayoutLinkVideo.findViewById(R.id.layout_video_buffering_progress);
            if (tmp != null) {
                mLayoutLinkVideo.removeView(tmp);
                logDetail = logMsgMark + " ok";
            } else {
                logDetail = logMsgMark + " not exist !";
            }
        } else {
            logDetail = "removeVideoBufferingView fail... layoutVideo is null !";
        }
        Log.info(TAG, logDetail, false);
    }

    /**
     * Hides the player and buffering spinner and shows the network-error tips with a reload
     * button. The loading animation is reset so the hidden tip image stops animating.
     */
    private void showVideoErrorView() {
        Log.info(TAG, "RoomVideoController showVideoErrorView", true);
        hideBufferingView();
        ToastUtils.setViewVisibility(mLinkPlayerView, View.GONE);
        ToastUtils.setViewVisibility(mLayoutLinkVideoBuffer, View.VISIBLE);
        ToastUtils.setViewVisibility(mTextLinkVideoTip, View.VISIBLE);
        ToastUtils.setViewVisibility(mBtnReloadLink, View.VISIBLE);
        if (mTextLinkVideoTip != null) {
            mTextLinkVideoTip.setText(R.string.text_network_confirm);
            mTextLinkVideoTip.setVisibility(View.VISIBLE);
        }
        if (mLinkTips != null) {
            mLinkTips.setVisibility(View.VISIBLE);
            mLinkTips.setText(R.string.text_network_error);
        }
        ToastUtils.setViewVisibility(mImgLinkVideoTip, View.GONE);
        if (loadingAnim != null) {
            loadingAnim.reset();
        }
        // The click listener is replaced each time the error view is shown. A click resets the
        // overlay and replays the stored model through startPlayback.
        mBtnReloadLink.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showVideoDefault();
                startPlayback();
            }
        });
        // The focus request is posted, so it runs after the visibility changes above instead of on
        // a button that is still hidden.
        mBtnReloadLink.post(new Runnable() {
            @Override
            public void run() {
                mBtnReloadLink.requestFocus();
            }
        });
    }

    /**
     * Sends user fields to the player as command 205, and only when a player exists. Before the
     * first link there is nothing to report to.
     */
    private void reportUserInfo() {
        if (player != null) {
            JSONObject j = new JSONObject();
            try {
                j.put("eid", UserInfoManager.getInstance().nickname);
                j.put("ccid", UserInfoManager.getInstance().roomId);
                j.put("urs", UserInfoManager.getInstance().sessionKey);
                j.put("uid", UserInfoManager.getInstance().uid);
                j.put("cmd", 205);
            } catch (JSONException e) {
                Log.info(TAG, e.toString());
            }
            player.sendCommand(j);
        }
    }

    /**
     * Unregisters from EventBus and drops queued handler messages before unbinding, so no apply or
     * clear call reaches views that are being unbound. The TCP registrations are cancelled last.
     */
    @Override
    public void onRoomViewDestroy() {
        super.onRoomViewDestroy();
        Log.info(TAG, "room view destroy");
        EventBusUtils.unregister(this);
        handler.removeCallbacksAndMessages(null);
        if (this.loadingAnim != null) {
            this.loadingAnim.cancel();
        }
        try {
            // Unbinding an already-unbound Unbinder throws IllegalStateException, which is only
            // logged here.
            unbinder.unbind();
        } catch (IllegalStateException e) {
            Log.info(TAG, e.toString(), false);
        }

        TcpHelper.getInstance().cancel(MODULE_TAG_LINK);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before the EventBus and TCP receivers are registered, so the first
        // broadcast already finds the bound views.
        unbinder = ButterKnife.bind(this, view);
        EventBusUtils.register(this);
        registerTcpReceivers();
    }

    @Override
    public boolean a(int what, int arg1, int arg2, Object vbrInfo) {
        String msg = null;
        switch (what) {
            case 200:
                if (hasError) {
                    // 出错后忽略缓冲信息
                    return false;
                }
                switch (arg1) {
                    case 701:
                        Log.info(TAG, "MEDIA_INFO_BUFFERING_START", true);
                        showBufferingView();
                        break;
                    case 702:
                        Log.info(TAG, "MEDIA_INFO_BUFFERING_END", true);
                        removeBufferingView();
                        break;
                    default:
                        break;
                }
                break;
            case 100:
                Log.info(TAG, "MEDIA_ERROR", true);
                // The error flag is set before the view switch. The failure report uses the linked
                // anchor's ccid and the player's arg1.
                hasError = true;
                showVideoErrorView();
                ReportUtils.reportLiveFailed(AppContext.getInstance(), ChannelDataController.getInstance().getRoomId(),
                        ChannelDataController.getInstance().getChannelId(),String.valueOf(linkVideoModel.mCcid), arg1, true);
                break;
            case 1:
                msg = "MEDIA_PREPARED";
                break;
            case 403:
                Log.info(TAG, "PLAYER_EVENT_FIRST_VIDEO_FRAME", true);
                onMediaPrepared();
                break;
            case 2:
                msg = "MEDIA_PLAYBACK_COMPLETE";
                break;
            case 3:
                msg = "MEDIA_BUFFERING_UPDATE：" + arg1;
                break;
            case 20001:
                // vbrInfo is dereferenced here, so this case expects a non-null object.
                msg = "MEDIA_GET_VBR_INFO：" + vbrInfo.toString();
                break;
            default:
                break;
        }
        if (msg != null) {
            Log.info(TAG, msg, true);
        }
        return false;
    }

    @Override
    public void onRoomViewStart() {
        super.onRoomViewStart();
        Log.info(TAG, "room view start, CCPlayer start", true);
        if (needRestart) {
            resumePlayback();
            needRestart = false;
        }
    }

    @Override
    public void onEnterRoomSuccess() {
        super.onEnterRoomSuccess();
        // 加载tcp推送数据
        int channelId = ChannelDataController.getInstance().getChannelId();
        int topChannelId = ChannelDataController.getInstance().getTopChannelId();

        RoomTcpSender.sendLeaveChannel();
        RoomTcpSender.queryVideoLinkState(channelId);
        RoomTcpSender.sendChannelSwitch(topChannelId, channelId);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null && player.getPlayState() == Constants.PLAY_STATE.PLAYING) {
            Log.info(TAG, "room view stop, CCPlayer stop", true);
            player.stop();
            needRestart = true;
        }
    }

    @Override
    public void onExitRoom() {
        super.onExitRoom();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CcEvent cEvent) {
        int type = cEvent.type;
        switch (type) {
            case 34:
                if (player == null || !ChannelDataController.getInstance().isVideoInfoEnabled()) {
                    return;
                }
                JSONObject j = new JSONObject();
                try {
                    j.put("cmd", 206);
                    j.put("show", mLinkPlayerView.getInfoView() != null
                            && mLinkPlayerView.getInfoView().getVisibility() == View.GONE ? 1 : 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                player.sendCommand(j);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        if (event.type == LoginEvent.Type.LOGIN_SUCCESS) {
            reportUserInfo();
        }
    }
}
