/*
 * Drives the video area of a channel room. It turns video-info replies into player starts, turns
 * player callbacks into on-screen states, and turns user actions into JSON commands sent to the
 * player. A video-info event reaches handleVideo, which stores the stream id in ccid and posts to
 * the main-thread handler. The handler calls restartPlayer, which builds one CcPlayer if none
 * exists and plays a config built from ccid, playerInfo and stored settings. Player events come
 * back through a(), which updates playState and swaps the overlay views. ButterKnife binding in
 * onViewCreated must run before any view method, and onExitRoom stops all later restarts.
 */
package com.netease.cclivetv.activity.channel.controllers;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.ccplayerwrapper.CcPlayer;
import com.netease.cc.ccplayerwrapper.Constants;
import com.netease.cc.ccplayerwrapper.PlayerInfo;
import com.netease.cc.ccplayerwrapper.PlayerLayout;
import com.netease.cc.ccplayerwrapper.PlayerUtils;
import com.netease.cc.ccplayerwrapper.VideoConfig;
import com.netease.cc.common.anim.AnimationFactory;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.event.base.CcEvent;
import com.netease.cc.common.tcp.event.base.GameRoomEvent;
import com.netease.cc.common.ui.ToastUtils;
import com.netease.cc.rx.SilentSubscriber;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.EventBusUtils;
import com.netease.cc.utils.NetWorkUtil;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.ThrottledClickListener;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.channel.follow.FollowManager;
import com.netease.cclivetv.activity.channel.controllers.base.BaseController;
import com.netease.cclivetv.activity.channel.model.VbrModel;
import com.netease.cclivetv.activity.channel.roomdata.ChannelDataController;
import com.netease.cclivetv.activity.channel.roomdata.video.VideoInfoEvent;
import com.netease.cclivetv.constants.ApiUrls;
import com.netease.cclivetv.controller.login.event.LoginEvent;
import com.netease.cclivetv.controller.uinfo.UserInfoManager;
import com.netease.cclivetv.prefs.AdAccount;
import com.netease.cclivetv.prefs.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.c_2;
import tv.danmaku.ijk.media.player.g;

/**
 * Every player callback arrives in a(), the one method overridden from g.f. EventBus events arrive
 * through the three onEvent overloads, each delivered on the main thread.
 */
public class RoomVideoController extends BaseController implements g.f {

    /**
     * The surface the main player draws into. The error and anchor-rest screens hide it, and
     * onMediaPrepared shows it again on the first video frame.
     */
    @BindView(R.id.cc_player_view)
    PlayerLayout mCcPlayerView;
    /**
     * Holds the default, error and rest screens. onMediaPrepared hides it so the player view shows
     * through.
     */
    @BindView(R.id.layout_video_buffer)
    RelativeLayout mLayoutVideoBuffer;
    @BindView(R.id.btn_reload_vidoe)
    Button mBtnReloadVidoe;
    @BindView(R.id.layout_video_end)
    LinearLayout mLayoutVideoEnd;
    @BindView(R.id.tv_start_time)
    TextView mTvStartTime;
    @BindView(R.id.layout_video_buffer_tip)
    RelativeLayout mLayoutVideoBufferTip;
    @BindView(R.id.img_channel_video_tip)
    ImageView mImgChannelVideoTip;
    @BindView(R.id.tv_title_tips)
    TextView mTitleTips;
    @BindView(R.id.text_channel_video_tip)
    TextView mTextChannelVideoTip;
    @BindView(R.id.cc_link_player_view)
    PlayerLayout mLinkPlayerView;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_hot_score)
    TextView mTvHotScore;
    /**
     * Shown with the current title and hot score while the network-off or error screen is up.
     */
    @BindView(R.id.layout_room_error_top_bar)
    RelativeLayout mLayoutErrorTopBar;
    @BindView(R.id.layout_room_video)
    FrameLayout mLayoutRoomVideo;

    /**
     * Null until the first restartPlayer, and null again after onExitRoom. The command senders
     * other than startPlayWithCCid check for null themselves, and startPlayWithCCid is only
     * reached after initVideoPlayer.
     */
    private CcPlayer player;

    /**
     * Built from the player's vbr-info event (20001). switchVbr changes its selection in place. It
     * is null until that event arrives, so getVbrModel callers must allow for null.
     */
    private VbrModel vbrModel;


    /**
     * Filled once by initPlayerInfo and then passed into every VideoConfig this controller builds.
     */
    private PlayerInfo playerInfo = null;

    private boolean isFullScreen = false;

    /**
     * Two separate animations are kept. The loading one spins the tip image on the default screen,
     * and the buffering one spins the overlay spinner. Keeping them apart lets one be reset
     * without stopping the other.
     */
    private Animation loadingAnimation = AnimationFactory.createLoadingAnimation();

    private Animation bufferingAnimation = AnimationFactory.createLoadingAnimation();

    /**
     * The stream id from the last video info that had status 0, kept as a string. An empty value
     * or "0" means no stream is known: startPlayWithCCid then does nothing, and retryPlay requests
     * video info again instead of restarting.
     */
    private String ccid = "0";
    //当前播放状态
    private int playState = 0;
    /**
     * playState holds one of these values. In a(), the rest value blocks error and first-frame
     * handling, and the error and rest values block buffering info. addSwitchingView skips its
     * work when the value is already switching. The numbers do not follow screen order: rest is 4
     * and switching is 5.
     */
    private static final int PLAY_STATE_UNKNOWN = 0;
    private static final int PLAY_STATE_VIDEO_DEFAULT = 1;//显示默认界面
    private static final int PLAY_STATE_VIDEO_PREPARED = 2;//MEDIA_PREPARED
    private static final int PLAY_STATE_VIDEO_ERROR = 3;//MEDIA_ERROR
    /**
     * Also set by addVideoBufferingView when buffering starts in the middle of playback.
     */
    private static final int PLAY_STATE_VIDEO_SWITCHING = 5;//播放中缓冲
    private static final int PLAY_STATE_VIDEO_REST = 4;//主播下播后

    /**
     * Set when the network-off view is shown. The next showVideoDefault then shows the network tip
     * instead of the title tip, and clears the flag.
     */
    private boolean networkSwitching = false;

    /**
     * Set by CcEvent 32 and cleared by 33. Selects stream type 3 and quality 1 instead of 2 and 0,
     * both for the next start and for the commands sent by setVideoQuality.
     */
    private boolean superMode = false;

    /**
     * Counts automatic retries after player errors. It is reset by the first video frame (403) and
     * by the reload button.
     */
    private int retryCount = 0; //播放失败重试计数

    /**
     * This is set only in onExitRoom, when the room is exited, and never cleared. After
     * that, restartPlayer does nothing and no new player is built.
     */
    private boolean released = false; //房间是否退出

    /**
     * Inflates the network-error layout into the video frame only once; a later call finds it by
     * id and skips inflation. Its refresh button reloads when the device is back online and shows
     * a toast otherwise.
     */
    @SuppressLint("InflateParams")
    private void addNetworkOffView() {
        Log.i("TAG_VIDEO", "RoomVideoController addNetworkOffView", true);
        if (mLayoutRoomVideo != null) {
            final RelativeLayout lyErr = (RelativeLayout) mLayoutRoomVideo.findViewById(R.id.layout_channel_network_error);
            if (lyErr == null) {
                // With a null parent, the root size attributes of the layout are dropped, so
                // addView gives it the frame's default layout parameters.
                final RelativeLayout layoutErrView = (RelativeLayout) LayoutInflater.from(this.getActivity()).inflate(R.layout.layout_channel_network_error, null);
                mLayoutRoomVideo.addView(layoutErrView);
                TextView btnNetworkRefresh = (TextView) layoutErrView.findViewById(R.id.btn_network_refresh);
                btnNetworkRefresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final boolean isNetworkOn = NetWorkUtil.isNetworkConnected(AppContext.getInstance());
                        if (isNetworkOn) {
                            reloadRoomVideo();
                        } else {
                            ToastUtils.showResourceToast(AppContext.getInstance(), R.string.text_network_disconnected_tip, Toast.LENGTH_SHORT);
                        }
                    }
                });
                // Focus is requested through the handler, so it runs on a later main-thread turn
                // after the view has been added. onRoomViewDestroy drops this runnable if it is
                // still pending.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        btnNetworkRefresh.requestFocus();
                    }
                });
                ToastUtils.setViewVisibility(mImgChannelVideoTip, View.GONE);
                if (loadingAnimation != null) {
                    loadingAnimation.reset();
                }
                Log.i("TAG_VIDEO", "RoomVideoController addNetworkOffView ok", false);
            } else {
                Log.i("TAG_VIDEO", "RoomVideoController addNetworkOffView has added !", false);
            }
            // Runs whether or not the view was just added, so each call refreshes the top bar. The
            // flag set next makes the following default screen show the network tip.
            showErrorTopBar(true);
            networkSwitching = true;
        } else {
            Log.i("TAG_VIDEO", "RoomVideoController addNetworkOffView fail .. layoutVideo is null !", false);
        }
    }

    /**
     * Called from reloadRoomVideo before any reload path runs, so the error layout is gone before
     * loading starts.
     */
    private void removeNetworkOffView() {
        Log.i("TAG_VIDEO", "RoomVideoController removeNetworkOffView", true);
        if (mLayoutRoomVideo != null) {
            final RelativeLayout lyErr = (RelativeLayout) mLayoutRoomVideo.findViewById(R.id.layout_channel_network_error);
            if (lyErr != null) {
                mLayoutRoomVideo.removeView(lyErr);
                Log.i("TAG_VIDEO", "RoomVideoController removeNetworkOffView ok", false);
            } else {
                Log.i("TAG_VIDEO", "RoomVideoController removeNetworkOffView not exist !", false);
            }
            showErrorTopBar(false);
        } else {
            Log.i("TAG_VIDEO", "RoomVideoController removeNetworkOffView fail .. layoutVideo is null !", false);
        }
    }

    /**
     * Shows the spinner without its tip text, for quality or screen-mode switches. It does not
     * change playState itself. It shares its layout id with the buffering overlay, so an overlay
     * already on screen of either kind blocks a new one.
     */
    private void addSwitchingView() {
        if (playState == PLAY_STATE_VIDEO_SWITCHING) return;
        Log.i("TAG_VIDEO", "RoomVideoController addSwitchingView", true);
        if (mLayoutRoomVideo != null) {
            final LinearLayout lyVideoBuffer = (LinearLayout) mLayoutRoomVideo.findViewById(R.id.layout_video_buffering_progress);
            if (lyVideoBuffer == null) {
                final LinearLayout layoutBuffer = (LinearLayout) LayoutInflater.from(this.getActivity()).inflate(R.layout.layout_video_buffering_progress, null);
                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                fl.gravity = Gravity.CENTER;
                if (mLayoutRoomVideo.indexOfChild(mLayoutRoomVideo) < 0) {
                    mLayoutRoomVideo.addView(layoutBuffer, fl);
                    ImageView progressVideoBuffer = (ImageView) layoutBuffer.findViewById(R.id.progress_video_buffer);
                    if (bufferingAnimation != null) {
                        progressVideoBuffer.setAnimation(bufferingAnimation);
                        bufferingAnimation.reset();
                        bufferingAnimation.start();
                    }
                    // Hiding tips_buffer is the only visible difference from
                    // addVideoBufferingView, which shows it.
                    layoutBuffer.findViewById(R.id.tips_buffer).setVisibility(View.GONE);
                }
                Log.i("TAG_VIDEO", "RoomVideoController addSwitchingView ok", false);
            } else {
                Log.i("TAG_VIDEO", "RoomVideoController addSwitchingView has added !", false);
            }
        }
    }

    /**
     * Resets the buffering animation before removing the view. onMediaPrepared calls this, so a
     * switch spinner disappears on the first frame.
     */
    private void removeSwitchingView() {
        Log.i("TAG_VIDEO", "RoomVideoController removeSwitchingView", true);
        if (mLayoutRoomVideo != null) {
            final LinearLayout lyVideoBuffer = (LinearLayout) mLayoutRoomVideo.findViewById(R.id.layout_video_buffering_progress);
            if (lyVideoBuffer != null) {
                if (bufferingAnimation != null) {
                    bufferingAnimation.reset();
                }
                mLayoutRoomVideo.removeView(lyVideoBuffer);
            }
        }
    }

    /**
     * With a value of 2, the first two errors after a success retry without showing anything.
     * Example: retryCount 0 retries and becomes 1, 1 retries and becomes 2, and at 2 the error
     * screen appears.
     */
    private static final int MAX_RETRY_TIMES = 2;
    private void showVideoErrorView() { //MEDIA_ERROR
        Log.i("TAG_VIDEO", "RoomVideoController showVideoErrorView", true);
        playState = PLAY_STATE_VIDEO_ERROR;
        // When offline, the network-off view is responsible for the screen, so nothing else
        // changes and the retry count is not used.
        if (!NetWorkUtil.isNetworkAvailable(AppContext.getInstance())) {
            return;
        }

        // retryPlay(false) keeps the current screen while retrying. The count goes up after the
        // call returns.
        if (retryCount < MAX_RETRY_TIMES) {
            retryPlay(false);
            retryCount++;
            return;
        }
        ToastUtils.setViewVisibility(mCcPlayerView, View.GONE);
        ToastUtils.setViewVisibility(mLayoutVideoBuffer, View.VISIBLE);
        ToastUtils.setViewVisibility(mLayoutVideoBufferTip, View.VISIBLE);
        ToastUtils.setViewVisibility(mBtnReloadVidoe, View.VISIBLE);
        ToastUtils.setViewVisibility(mTextChannelVideoTip, View.GONE);
        if (mTitleTips != null) {
            mTitleTips.setVisibility(View.VISIBLE);
            mTitleTips.setText(R.string.text_play_error);
        }
        ToastUtils.setViewVisibility(mImgChannelVideoTip, View.GONE);
        if (loadingAnimation != null) {
            loadingAnimation.reset();
        }
        // A manual reload resets the count so automatic retries are available again. Passing true
        // shows the default loading screen during the attempt.
        mBtnReloadVidoe.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                retryCount = 0;
                retryPlay(true);
            }
        });
        // Posted to the button's own queue so it takes focus once it is visible.
        mBtnReloadVidoe.post(new Runnable() {
            @Override
            public void run() {
                mBtnReloadVidoe.requestFocus();
            }
        });
        showErrorTopBar(true);
        removeVideoBufferingView();
    }

    /**
     * Shows the end layout in place of the player, with a start-time label from the channel's
     * extra parameter. It also tells the manager that the video-end screen is shown.
     */
    private void showAnchorRest() { //主播下播
        Log.i("TAG_VIDEO", "RoomVideoController showAnchorRest", true);
        playState = PLAY_STATE_VIDEO_REST;
        removeVideoBufferingView();
        ToastUtils.setViewVisibility(mCcPlayerView, View.GONE);
        ToastUtils.setViewVisibility(mLayoutVideoBuffer, View.VISIBLE);
        ToastUtils.setViewVisibility(mLayoutVideoBufferTip, View.GONE);
        ToastUtils.setViewVisibility(mLayoutVideoEnd, View.VISIBLE);
        mTvStartTime.setText(ChannelDataController.getInstance().getExtraParam());
        manager.dispatchVideoEndShown(true);
    }

    /**
     * Sends the logged-in user's fields to the player as command 205, and only if a player exists.
     * It runs on login success so a running player gets the new account. A JSON error is only
     * logged, and the partly filled object is still sent.
     */
    private void sendUserInfo() {
        //通过command命令，传输roomId, sessionKey uid，nickname
        if (player != null) {
            final JSONObject json = new JSONObject();
            try {
                json.put("eid", UserInfoManager.getInstance().nickname);
                json.put("ccid", UserInfoManager.getInstance().roomId);
                json.put("urs", UserInfoManager.getInstance().sessionKey);
                json.put("uid", UserInfoManager.getInstance().uid);
                json.put("cmd", 205);
            } catch (JSONException e) {
                Log.i("TAG_VIDEO", e.toString());
            }
            player.sendCommand(json); //send command
        }
    }

    /**
     * Chooses one of three paths. If the room was never entered, it rejoins the channel. If it was
     * entered and the reload button is visible (the error screen), it calls retryPlay(true).
     * Otherwise it requests video info, and the reply comes back as a VideoInfoEvent into
     * handleVideoInfo.
     */
    private void reloadRoomVideo() {
        removeNetworkOffView();
        if (ChannelDataController.getInstance().isEnterSuccess()) {
            if (mBtnReloadVidoe.getVisibility() == View.VISIBLE) {
                retryPlay(true);
            } else {
                //只有点击网络刷新时发getInfo
                ChannelDataController.getInstance().getCcidStore().requestVideoPath(
                        ChannelDataController.getInstance().getRoomId(),
                        ChannelDataController.getInstance().getChannelId());
            }
        } else {
            //如果网络断开加入全局房间失败重新加入
            ChannelDataController.getInstance().requestEnterChannel();
        }
    }

    private void handleVideoInfo(JsonData data) {
        // getVideoInfoTime holds the ccid string from the reply. optString gives "" for a missing
        // key, which differs from any stored value, so that case counts as changed. Example:
        // stored "0" and reply "1234" gives changed = true.
        String getVideoInfoTime = data.mJsonData.optString("ccid");
        boolean isCcIdChanged = (!getVideoInfoTime.equals(ccid));
        handleVideo(data.mJsonData, isCcIdChanged); //处理视频信息返回
        // The title is stored and broadcast for every reply, whatever its result or status.
        handleVideoTitle(data); //处理视频标题
    }

    /**
     * 多画质视频列表
     */
    private void handleVbrList(final JSONObject jsonData) {
        if (jsonData == null) {
            return;
        }

        try {
            // Keeps the player's quality names in array order; adding at list.size() appends.
            List<String> list = new ArrayList<String>();
            //塞入主播视频传的码率列表
            JSONArray array = jsonData.optJSONArray("vbrList");
            if (array != null) {

                for (int i = 0; i < array.length(); i++) {
                    String value = array.get(i).toString();
                    list.add(list.size(), value);
                }

            }
            // A missing vbrSel gives an empty selection, not null.
            String vbrSel = jsonData.optString("vbrSel");

            vbrModel = new VbrModel(list, vbrSel);
            // CcEvent 31 hands the new model to other listeners. If array.get throws, the
            // exception is caught and no event is posted.
            EventBus.getDefault().post(new CcEvent(31, vbrModel));
        } catch (JSONException e) {
            Log.i("TAG_VIDEO", e.toString());
        }
    }

    /**
     * 获取视频信息
     *
     * @param switchVideo 为true时切换不同的视频
     */
    private void handleVideo(JSONObject jsonData, boolean switchVideo) {
        // Posting through the handler moves the restart and the rest handling out of the event
        // call and onto a later main-looper turn.
        Log.i("TAG_VIDEO", "RoomVideoController handleVideo: " + jsonData + ", isChange:" + switchVideo, true);

        // A reply passes when its result is 0 or its ccid has changed, even if the result is
        // non-zero. Status 0 starts playback, status 1 shows rest, and any other status does
        // nothing, including -1 for a missing field.
        if (jsonData.optInt("result", 0) == 0 || switchVideo) {
            final int liveStatus = jsonData.optInt("status", -1);
            Log.i("TAG_VIDEO", "RoomVideoController handleVideo status: " + liveStatus, true);
            if (liveStatus == 0) { //正常开播，isChange为true时切换不同的视频
                ccid = jsonData.optString("ccid");
                // The same ccid is copied into the ccid store as an int, through
                // StringUtils.parseInt.
                ChannelDataController.getInstance().getCcidStore().setCcid(StringUtils.parseInt(ccid));
                if (StringUtils.isValid(jsonData.optString("mobileurl"))) {
                    // A restart is queued only when StringUtils.isValid accepts mobileurl.
                    // Otherwise the ccid is stored but nothing plays until some other path
                    // restarts.
                    handler.sendEmptyMessage(0);
                }
            } else if (liveStatus == 1) { //主播未开播或者下播
                // The rest value is set before the message is queued, so player errors that arrive
                // in between are ignored by a().
                playState = PLAY_STATE_VIDEO_REST;
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * A negative score shows a dash. Zero and above go through StringUtils.formatWan. The view may
     * be unbound, hence the null check.
     */
    private void updateHotScore(int hotScore) {
        if (mTvHotScore != null) {
            if (hotScore >= 0) {
                mTvHotScore.setText(StringUtils.formatWan(hotScore));
            } else {
                mTvHotScore.setText("-");
            }
        }
    }

    /**
     * A missing videotitle stores an empty string. GameRoomEvent 10 tells other listeners to
     * reread the title.
     */
    private void handleVideoTitle(JsonData data) {
        String title = data.mJsonData.optString("videotitle");
        ChannelDataController.getInstance().setTitle(title);
        EventBus.getDefault().post(new GameRoomEvent(10));
    }

    /**
     * 普清-高清-超清控制
     */
    private void setVideoQuality(boolean isSuper) {
        if (player != null) {
            final JSONObject json = new JSONObject();
            try {
                json.put("cmd", 207);
                json.put("level", isSuper ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            player.sendCommand(json);
            JSONObject json2 = new JSONObject();
            try {
                json2.put("cmd", 208);
                json2.put("mode", isSuper ? 3 : 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            player.sendCommand(json2);
        }
    }

    /**
     * 不同情况的重试处理
     * showTip 在调度之后失败需要显示默认界面
     */
    private void retryPlay(boolean showTip) {
        // Offline, it shows a toast and returns before touching the screen or the player.
        if (!NetWorkUtil.isNetworkAvailable(AppContext.getInstance())) {
            ToastUtils.showResourceToast(AppContext.getInstance(), R.string.text_network_disconnect, Toast.LENGTH_SHORT);
            return;
        }
        if (showTip) showVideoDefault();
        // No stream id means video info never arrived, so it is requested again. Otherwise the
        // player is restarted with the known ccid.
        if (TextUtils.isEmpty(ccid) || "0".equals(ccid)) {
            Log.i("TAG_VIDEO", "RoomVideoController retry with getting video info timeout", true);
            ChannelDataController.getInstance().getCcidStore().requestVideoPath(
                    ChannelDataController.getInstance().getRoomId(),
                    ChannelDataController.getInstance().getChannelId());
        } else {
            Log.i("TAG_VIDEO", "RoomVideoController retry with sdk error", true);
            restartPlayer();
        }
    }

    /**
     * Fills the title from ChannelDataController and the hot score from its sequence value. Hiding
     * only changes visibility.
     */
    private void showErrorTopBar(boolean toShow) {
        if (toShow) {
            mLayoutErrorTopBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(ChannelDataController.getInstance().getTitle());
            updateHotScore(ChannelDataController.getInstance().getSequence());
        } else {
            mLayoutErrorTopBar.setVisibility(View.GONE);
        }
    }


    /**
     * Bound to the main looper so restarts and rest handling touch views on the UI thread.
     * handleVideo sends what 0 to restart and what 2 for anchor rest; any other value is ignored.
     * onRoomViewDestroy removes everything pending.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    restartPlayer();
                    break;
                case 2:
                    handleAnchorRest(); //处理主播退出情况
                    break;
            }
        }
    };

    private void restartPlayer() {
        // After release, all restart paths stop here: handler message 0, onRoomViewStart,
        // setFullScreen and retryPlay.
        if (released) {
            return;
        }
        // Stopping first lets the single player instance be reused for the new stream instead of
        // being rebuilt.
        if (player != null) {
            player.stop();
        }
        startPlayer();
    }

    /**
     * Copies session, room, user, device and network details into the reused playerInfo. In this
     * class it is called only from onViewCreated, so fields such as networkType keep their values
     * from that moment through later restarts.
     */
    private void initPlayerInfo() {
        if (playerInfo == null) {
            playerInfo = new PlayerInfo();
        }
        playerInfo.sessionId = ChannelDataController.getInstance().getCcidStore().getSessionId();
        playerInfo.appVersion = DeviceUtils.getAppVersionName(AppContext.getInstance());
        playerInfo.templateId = ChannelDataController.getInstance().getTemplateId();
        playerInfo.roomId = ChannelDataController.getInstance().getRoomId();
        playerInfo.channelId = ChannelDataController.getInstance().getChannelId();


        playerInfo.uinfoRoomId = StringUtils.parseInt(UserInfoManager.getInstance().roomId);
        playerInfo.adAccount = (AdAccount.resolveAccount(UserInfoManager.getInstance().sessionKey));
        playerInfo.uid = StringUtils.parseInt(UserInfoManager.getInstance().uid);
        playerInfo.nickname = StringUtils.parseInt(UserInfoManager.getInstance().nickname);

        playerInfo.deviceId = (DeviceUtils.getDeviceIdPrefixed5());
        playerInfo.deviceIdPrefixed = (DeviceUtils.getDeviceIdPrefixed1());
        playerInfo.networkType = (NetWorkUtil.getNetworkType(AppContext.getInstance()));
        playerInfo.androidId = (DeviceUtils.getAndroidId(AppContext.getInstance()));
        // The action is always "join" for the info given to the player.
        playerInfo.action = "join";
        Log.i("TAG_VIDEO", playerInfo.toString());
    }

    private void initVideoPlayer() {
        if (player == null) {
            Log.i("TAG_VIDEO", "initVideoPlayer", true);
            // Any non-zero value of player_tv_hd_check_size sets c_2.b to true before the player
            // is built; 0 or a missing value sets it to false.
            boolean flag = AppConfig.getIntValue("player_tv_hd_check_size", 0) == 0 ? false : true;
            c_2.b = (flag);

            // The player is built once and reused. It is nulled only together with the release in
            // onExitRoom.
            player = new CcPlayer(AppContext.getInstance(), mCcPlayerView, this);
            player.setEnvironment(ApiUrls.devMode);
            player.setBaseUrl(ApiUrls.devMode);
        }
    }

    /**
     * Registered through addSubscription from the base controller. Each emitted value is cast to
     * Integer and shown through updateHotScore.
     */
    private void subscribeHotScore() {
        addSubscription(FollowManager.getInstance().getScoreObservable().subscribe(new SilentSubscriber() {
            public void onHotScore(Integer sequence) {
                updateHotScore(sequence);
            }

            @Override
            public void onNext(Object o) {
                onHotScore((Integer) o);
            }
        }));
    }

    @SuppressLint("ThrowablePrintLint")
    private void startPlayWithCCid() {
        // With no stream id, it logs whether the id was empty or "0" and returns without touching
        // the player or playState.
        if (TextUtils.isEmpty(ccid) || "0".equals(ccid)) {
            Log.d("TAG_VIDEO", String.format("starting video with %s ccid",
                    TextUtils.isEmpty(ccid) ? "null" : "0"), true);
            return;
        }
        playState = PLAY_STATE_UNKNOWN;
        Log.i("TAG_VIDEO", "startPlayWithCCid:" + ccid, true);
        // The stored definition is the one switchVbr saved. An empty value falls back to
        // "blueray".
        String vbrSel = AppConfig.getStringSetting(AppContext.getInstance());

        // When the stored bool setting is true, the saved secondary flag decides hardware
        // decoding; otherwise PlayerUtils checks device support. setFullScreen writes both
        // settings, so its argument feeds this choice on the restart it triggers.
        boolean useHardwareDecode = AppConfig.getBoolSetting(AppContext.getInstance()) ?
                AppConfig.getSecondaryFlag(AppContext.getInstance()) :
                PlayerUtils.isHardwareDecodeSupported(this.getActivity());

        if (StringUtils.isEmptyOrNull(vbrSel)) {
            vbrSel = "blueray";
        }

        final VideoConfig videoConfig =
                new VideoConfig.Builder().setVideoType(VideoConfig.VIDEO_TYPE.LIVE_CCID)
                        .setCcid(this.ccid)
                        .setDevMode(ApiUrls.devMode)
                        .setPlayerInfo(playerInfo)
                        .setDefinition(vbrSel)
                        .setHardwareDecode(useHardwareDecode)
                        .useDefaults()
                        .setStreamType(superMode ? 3 : 2)
                        .setQuality(superMode ? 1 : 0)
                        .setAutoStart(true).build();

        // Command 201 is sent before play so the player has these options before it opens the
        // stream. Only an exact 1 turns on useHttpFlv or parse-chunk. Example: tv_enable_httpflv =
        // 2 sends 0. The defaults are 1, 512 and 0.
        final JSONObject json = new JSONObject();
        try {
            json.put("cmd", 201);
            json.put("operation", 1);
            json.put("useHttpFlv", AppConfig.getIntValue("tv_enable_httpflv", 1) == 1 ? 1 : 0);
            int dumpResponseByte = AppConfig.getIntValue("tv_player_dump_response_byte", 512);
            json.put("dumpResponseByte", dumpResponseByte);
            json.put("parse-chunk", AppConfig.getIntValue("tv_player_parse_chunk_v2", 0) == 1 ? 1 : 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        player.sendCommand(json); //send command

        // The config has auto-start set, so this single call begins playback.
        player.play(videoConfig);
    }

    /**
     * The player must exist before startPlayWithCCid runs, because that method sends commands
     * without a null check.
     */
    private void startPlayer() {
        initVideoPlayer();
        startPlayWithCCid();
    }

    /**
     * Used for VideoInfoEvent kind 2.
     */
    private void showNetworkOffView() {
        addNetworkOffView();
    }

    /**
     * Called on the first video frame (403), not on MEDIA_PREPARED (1). It switches from the
     * loading or error screen to the live picture and clears both overlays.
     */
    private void onMediaPrepared() {
        Log.i("TAG_VIDEO", "RoomVideoController onMediaPrepared", false);
        ToastUtils.setViewVisibility(mLayoutVideoBuffer, View.GONE);
        ToastUtils.setViewVisibility(mCcPlayerView, View.VISIBLE);
        removeVideoBufferingView();
        removeSwitchingView();
        manager.dispatchVideoEndShown(false);
        showErrorTopBar(false);
    }

    /**
     * Runs from handler message 2. Stopping keeps the player instance, so a later restart reuses
     * it.
     */
    private void handleAnchorRest() {
        //停止播放
        if (player != null) {
            player.stop();
        }
        showAnchorRest();
    }

    /**
     * Sets playState to prepared on every call, even when no overlay exists. A caller that set
     * another value just before ends with prepared. The switching and buffering overlays share
     * this id, so either one is removed, but unlike removeSwitchingView the animation is not
     * reset.
     */
    private void removeVideoBufferingView() {
        playState = PLAY_STATE_VIDEO_PREPARED;
        if (mLayoutRoomVideo != null) {
            final LinearLayout lyVideoBuffer = (LinearLayout) mLayoutRoomVideo.findViewById(R.id.layout_video_buffering_progress);
            if (lyVideoBuffer != null) {
                mLayoutRoomVideo.removeView(lyVideoBuffer);
                Log.i("TAG_VIDEO", "RoomVideoController removeVideoBufferingView ok", false);
            } else {
                Log.i("TAG_VIDEO", "RoomVideoController removeVideoBufferingView not exist !", false);
            }
        } else {
            Log.i("TAG_VIDEO", "removeVideoBufferingView fail... layoutVideo is null !", false);
        }
    }

    private void addVideoBufferingView() {
        //MEDIA_INFO_BUFFERING_START，进入缓冲状态时才显示缓冲
        if (player != null && player.getPlayState().equals(Constants.PLAY_STATE.PLAYING)) {
            playState = PLAY_STATE_VIDEO_SWITCHING;
            if (mLayoutRoomVideo != null) {
                final LinearLayout lyVideoBuffer = (LinearLayout) mLayoutRoomVideo.findViewById(R.id.layout_video_buffering_progress);
                if (lyVideoBuffer == null) {
                    final LinearLayout layoutBuffer = (LinearLayout) LayoutInflater.from(this.getActivity()).inflate(R.layout.layout_video_buffering_progress, null);
                    FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    fl.gravity = Gravity.CENTER;
                    if (mLayoutRoomVideo.indexOfChild(mLayoutRoomVideo) < 0) {
                        mLayoutRoomVideo.addView(layoutBuffer, fl);
                        ImageView progressVideoBuffer = (ImageView) layoutBuffer.findViewById(R.id.progress_video_buffer);
                        if (bufferingAnimation != null) {
                            progressVideoBuffer.setAnimation(bufferingAnimation);
                            bufferingAnimation.reset();
                            bufferingAnimation.start();
                        }
                        // The buffering overlay shows its tip text. The switching overlay hides
                        // it.
                        layoutBuffer.findViewById(R.id.tips_buffer).setVisibility(View.VISIBLE);
                    }
                    Log.i("TAG_VIDEO", "RoomVideoController addVideoBufferingView ok", false);
                } else {
                    Log.i("TAG_VIDEO", "RoomVideoController addVideoBufferingView has added !", false);
                }
            } else {
                Log.i("TAG_VIDEO", "RoomVideoController addVideoBufferingView fail .. layoutVideo is null !", false);
            }

        }
    }

    /**
     * Reached from info 702 in a(), which is skipped in the error and rest states.
     */
    private void onBufferingEnd() {
        removeVideoBufferingView();
    }

    /**
     * Returns silently when views are unbound or the device is offline, leaving playState and
     * networkSwitching unchanged. Otherwise it shows the spinning tip image and a tip: the network
     * tip with no arguments after a network-off view, or tips_title_video formatted with the
     * channel title.
     */
    private void showVideoDefault() {
        Log.i("TAG_VIDEO", "RoomVideoController showVideoDefault ", true);
        if (mLayoutRoomVideo == null) return;

        if (!NetWorkUtil.isNetworkAvailable(AppContext.getInstance())) {
            return;
        }
        ToastUtils.setViewVisibility(mLayoutVideoBuffer, View.VISIBLE);
        ToastUtils.setViewVisibility(mLayoutVideoBufferTip, View.VISIBLE);
        ToastUtils.setViewVisibility(mLayoutVideoEnd, View.GONE);
        ToastUtils.setViewVisibility(mBtnReloadVidoe, View.GONE);
        ToastUtils.setViewVisibility(mImgChannelVideoTip, View.VISIBLE);
        if (mImgChannelVideoTip != null) {
            mImgChannelVideoTip.setBackgroundResource(R.drawable.bg_room_video_loading);
            if (loadingAnimation != null) {
                mImgChannelVideoTip.setAnimation(loadingAnimation);
                loadingAnimation.reset();
                loadingAnimation.start();
            }
        }
        ToastUtils.setViewVisibility(mTitleTips, View.VISIBLE);
        String tip = AppResHelper.getString2(
                networkSwitching ? R.string.tips_switch_vbr_for_network : R.string.tips_title_video,
                networkSwitching ? new Object[0] : new Object[]{ChannelDataController.getInstance().getTitle()});
        mTitleTips.setText(tip);
        ToastUtils.setViewVisibility(mTextChannelVideoTip, View.GONE);
        manager.dispatchVideoEndShown(false);
        showErrorTopBar(false);
        networkSwitching = false;
        // Set last, so the earlier calls in this method see the previous state.
        this.playState = PLAY_STATE_VIDEO_DEFAULT;
    }


    @Override
    @SuppressLint("ThrowablePrintLint")
    public void onRoomViewDestroy() {
        super.onRoomViewDestroy();
        EventBusUtils.unregister(this);

        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }
        if (bufferingAnimation != null) {
            bufferingAnimation.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onNetworkStateChanged(int state) {
        super.onNetworkStateChanged(state);
        // Only state -2 is handled. It shows the network-off view and sets the error value, which
        // makes a() ignore buffering info until the state changes.
        if (state == -2) {
            addNetworkOffView();
            this.playState = PLAY_STATE_VIDEO_ERROR;
        }
    }

    @Override
    public void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.i("TAG_VIDEO", "room view created, create CCPlayer", true);
        ButterKnife.bind(this, view);

        EventBusUtils.register(this);
        showVideoDefault();
        initPlayerInfo();
        EventBusUtils.register(this);
        subscribeHotScore();
    }

    /**
     * Updates the model's selection, then shows the switching overlay and sends command 202 with
     * the name if a player exists. The choice is saved to settings either way, and
     * startPlayWithCCid reads it back as the definition on later starts.
     */
    public void switchVbr(String vbrselected) {
        Log.i("TAG_VIDEO", "switch vbr to " + vbrselected, true);
        if (vbrModel != null) {
            vbrModel.mVbrSel = vbrselected;
        }
        if (player != null) {
            addSwitchingView();
            final JSONObject json = new JSONObject();
            try {
                json.put("cmd", 202);
                json.put("vbr", vbrselected);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            player.sendCommand(json); //send command
        }
        AppConfig.setStringSetting(AppContext.getInstance(), vbrselected);
    }

    @Override
    public void onActionBarShown(boolean shown) {
        super.onActionBarShown(shown);
        if (shown) {
            // Clearing focus keeps the reload button from holding focus while the menu is up.
            mBtnReloadVidoe.clearFocus();
        }
    }

    @Override
    public boolean a(int msg, int arg1, int arg2, Object obj) {

        switch (msg) {
            case 100:
                Log.d("TAG_VIDEO", "MEDIA_ERROR " + arg1 + " " + arg2, true);
                // Errors in the rest value are ignored. Otherwise the error path runs and the
                // failure is reported with ccid and arg1.
                if (playState != PLAY_STATE_VIDEO_REST) {
                    showVideoErrorView();
                    ReportUtils.reportLiveFailed(AppContext.getInstance(),
                            ChannelDataController.getInstance().getRoomId(), ChannelDataController.getInstance().getChannelId(),
                            ccid, arg1, true);
                }
                break;
            case 2:
                Log.i("TAG_VIDEO", "MEDIA_PLAYBACK_COMPLETE", true);
                // Forwards the event to onCommand with arg1 appended as text. Example: arg1 5
                // gives "MEDIA_PLAYBACK_COMPLETE5".
                onCommand("MEDIA_PLAYBACK_COMPLETE" + arg1, 0);
                break;
            case 1:
                Log.i("TAG_VIDEO", "MEDIA_PREPARED", true);
                break;
            case 403:
                // The first frame proves playback works, so the retry count resets and the next
                // error again gets two automatic retries.
                retryCount = 0;
                Log.i("TAG_VIDEO", "PLAYER_EVENT_FIRST_VIDEO_FRAME", true);
                if (playState != PLAY_STATE_VIDEO_REST) {
                    playState = PLAY_STATE_VIDEO_PREPARED;
                    onMediaPrepared();
                }
                break;
            case 3:
                Log.i("TAG_VIDEO", "MEDIA_BUFFERING_UPDATE：" + arg1, true);
                break;
            case 200: {
                // Buffering info is ignored in the error and rest values. Only 701 (start) and 702
                // (end) are acted on.
                if (playState == PLAY_STATE_VIDEO_ERROR || playState == PLAY_STATE_VIDEO_REST) return false;
                switch (arg1) {
                    case 702:
                        Log.i("TAG_VIDEO", "MEDIA_INFO_BUFFERING_END", true);
                        //缓冲完成显示开始播放
                        onBufferingEnd();
                        break;
                    case 701:
                        Log.i("TAG_VIDEO", "MEDIA_INFO_BUFFERING_START", true);
                        //播放时开始缓冲
                        addVideoBufferingView();
                        break;
                }
            }
            break;
            case 20001:
                Log.i("TAG_VIDEO", "MEDIA_GET_VBR_INFO：" + obj.toString(), true);
                // The payload is cast to JSONObject; handleVbrList then builds and broadcasts the
                // quality model.
                handleVbrList((JSONObject) obj);
                break;
        }
        return false;
    }

    @Override
    public void onRoomViewStart() {
        super.onRoomViewStart();
        Log.i("TAG_VIDEO", "room view start, CCPlayer start", true);
        restartPlayer();
        if (!NetWorkUtil.isNetworkAvailable(AppContext.getInstance())) {
            addNetworkOffView();
        }
    }

    @Override
    public void onEnterRoomSuccess() {
        super.onEnterRoomSuccess();
        ChannelDataController.getInstance().getCcidStore().requestVideoPath(
                ChannelDataController.getInstance().getRoomId(),
                ChannelDataController.getInstance().getChannelId());
    }

    /**
     * Shows the switching spinner, saves the two settings startPlayWithCCid reads for hardware
     * decoding, records the flag and restarts.
     */
    public void setFullScreen(boolean isFullScreen) {
        addSwitchingView();
        AppConfig.setBoolSetting(AppContext.getInstance(), true);
        AppConfig.setSecondaryFlag(AppContext.getInstance(), isFullScreen);
        this.isFullScreen = isFullScreen;

        restartPlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            Log.i("TAG_VIDEO", "room view stop, CCPlayer stop", true);
            player.stop();
        }
    }

    @Override
    public void onExitRoom() {
        super.onExitRoom();

        Log.i("TAG_VIDEO", "room exit release CCPlayer", true);
        released = true;
        if (player != null) {
            Log.i("TAG_VIDEO", "CCPlayer release", true);
            player.release();
            player = null;
        }
    }

    /**
     * Null until the player has reported its quality list.
     */
    public VbrModel getVbrModel() {
        return vbrModel;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CcEvent event) {
        switch (event.type) {
            case 32:
                superMode = true;
                setVideoQuality(true);
                break;
            case 33:
                superMode = false;
                setVideoQuality(false);
                break;
            case 34:
                if (player != null && ChannelDataController.getInstance().isVideoInfoEnabled()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("cmd", 206);
                        jsonObject.put("show", mCcPlayerView.getInfoView() != null && mCcPlayerView.getInfoView().getVisibility() == View.GONE ? 1 : 0);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    player.sendCommand(jsonObject);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoInfoEvent event) {
        switch (event.kind) {
            case 0:
            case 1:
                handleVideoInfo(event.data);
                break;
            case 2: //网络断开
                showNetworkOffView();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        if (event.type == LoginEvent.Type.LOGIN_SUCCESS) {
            sendUserInfo();
        }
    }

}
