/*
 * Plays a live preview video inside the recommend list's banner holder, but only while the list's
 * first visible position is 0 or 1. A scroll listener tracks that position and re-checks playback
 * when scrolling settles. setLiveItem, onResume, onVisible and onHiddenChanged all funnel into
 * tryStartPlay, which binds views, refreshes the stat parameters, creates or stops the single
 * player and starts the video. Player events arriving through a() toggle the cover image and the
 * buffering spinner, and retry failed plays up to twice. onPause sets resumePending so that only
 * onResume restarts playback, and release detaches the listener and frees the player.
 */
package com.netease.cclivetv.activity.preview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cc.ccplayerwrapper.Constants;
import com.netease.cc.ccplayerwrapper.PlayerLayout;
import com.netease.cc.ccplayerwrapper.StatParams;
import com.netease.cc.ccplayerwrapper.VideoConfig;
import com.netease.cc.ccplayerwrapper.VideoPlayer;
import com.netease.cc.common.anim.AnimationFactory;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.ui.ToastUtils;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.NetWorkUtil;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.main.adapter.RecommendAdapter;
import com.netease.cclivetv.activity.main.callback.ContainerProvider;
import com.netease.cclivetv.activity.main.model.RecommendLiveItemModel;
import com.netease.cclivetv.activity.main.view.RecommendRecyclerView;
import com.netease.cclivetv.constants.ApiUrls;
import com.netease.cclivetv.controller.uinfo.UserInfoManager;
import com.netease.cclivetv.prefs.AdAccount;
import com.netease.cclivetv.prefs.AppConfig;
import com.netease.cclivetv.widget.tvrecyclerView.widget.MetroGridLayoutManager;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.c_2;
import tv.danmaku.ijk.media.player.g;

public class RecommendVideoPreview implements g.f {

    private static final String TAG = "RecommendVideoPreview";

    private RecommendRecyclerView recyclerView;

    private RecommendAdapter adapter;

    private RecommendLiveItemModel liveItem;

    private ContainerProvider previewHolder;

    private Handler mainHandler;

    private RecyclerView.OnScrollListener scrollListener;

    private int firstVisiblePosition;

    private ViewGroup container;

    private ImageView coverImage;

    private PlayerLayout playerLayout;

    private ImageView bufferImage;

    private TextView errorTips;

    private StatParams statsParams = null;

    private Animation loadingAnimation;

    private VideoPlayer player;

    private boolean resumePending = false;

    private int errorRetryCount = 0;

    /**
     * Registers the scroll listener on the list. Since no live item is set yet, updateStatsParams
     * here only allocates an empty StatParams.
     */
    public RecommendVideoPreview(RecommendRecyclerView recyclerView, RecommendAdapter adapter) {
        this.statsParams = null;
        this.loadingAnimation = AnimationFactory.createLoadingAnimation();
        this.resumePending = false;
        this.errorRetryCount = 0;
        this.mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
            }
        };
        this.scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                super.onScrollStateChanged(recyclerView, state);
                // Playback is checked only when scrolling comes to rest, not on every scrolled
                // frame.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    RecommendVideoPreview.this.checkPlayState();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The position is only updated for a MetroGridLayoutManager. With any other layout
                // manager it keeps its last value, starting at 0, which counts as visible.
                if (recyclerView != null && recyclerView.getLayoutManager() instanceof MetroGridLayoutManager) {
                    MetroGridLayoutManager layoutManager = (MetroGridLayoutManager) recyclerView.getLayoutManager();
                    int firstVisiblePosition = layoutManager.getFirstVisiblePosition();
                    RecommendVideoPreview.this.firstVisiblePosition = firstVisiblePosition;
                }
            }
        };
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.recyclerView.addOnScrollListener(this.scrollListener);
        updateStatsParams();
    }

    /**
     * Shows the cover and the error text. With no network, the no-wifi text is shown and no retry
     * is made. With the network up, the first two errors retry silently: the count goes 0 to 1,
     * then 1 to 2, and the third error shows the generic text. The count is reset by a first-frame
     * event and by a pending resume.
     */
    private void onPlayError(int errCode) {
        Log.i(TAG, "recommend video preview onVideoError with ccid " + (this.liveItem != null ? String.valueOf(this.liveItem.ccid) : "null"), true);
        hideBuffering();
        String str = TAG;
        StringBuilder append = new StringBuilder().append("[imgCvr] imgcover visible for video error cover null? = ");
        Log.i(str, append.append(this.coverImage == null).toString(), true);
        ToastUtils.setViewVisibility(this.coverImage, 0);
        this.errorTips.setVisibility(0);
        if (!NetWorkUtil.isNetworkAvailable(AppContext.getInstance())) {
            this.errorTips.setText(AppResHelper.getString(R.string.text_preview_play_error_no_wifi, new Object[0]));
        } else if (this.errorRetryCount < 2) {
            // Retry silently a couple of times before showing the error text
            this.errorRetryCount++;
            this.errorTips.setVisibility(8);
            tryStartPlay();
        } else {
            this.errorTips.setText(AppResHelper.getString(R.string.text_preview_play_error, new Object[0]));
        }
    }

    /**
     * Does nothing while the banner is scrolled out or while the adapter has no banner holder yet.
     * Once found, the holder is cached. bindViews must run before createPlayer because the player
     * is built on the bound playerLayout. An existing player is stopped and reused rather than
     * recreated.
     */
    private void tryStartPlay() {
        if (isItemVisible()) {
            if (this.previewHolder == null) {
                this.previewHolder = this.adapter.getBannerHolder();
            }
            if (this.previewHolder != null) {
                bindViews();
                updateStatsParams();
                if (this.player != null) {
                    this.player.stop();
                } else {
                    createPlayer();
                }
                startVideo();
            }
        }
    }

    /**
     * Fields are filled only once a live item is set. The values are recomputed before each play,
     * so user, room and network type reflect the moment playback starts; sourceType 1 and action
     * "join" are fixed.
     */
    private void updateStatsParams() {
        if (this.statsParams == null) {
            this.statsParams = new StatParams();
        }
        if (this.liveItem != null) {
            this.statsParams.gameType = this.liveItem.gametype;
            this.statsParams.appVersion = DeviceUtils.getAppVersionName(AppContext.getInstance());
            this.statsParams.sourceType = 1;
            this.statsParams.roomId = this.liveItem.room_id;
            this.statsParams.channelId = this.liveItem.channel_id;
            this.statsParams.userRoomId = StringUtils.parseInt(UserInfoManager.getInstance().roomId);
            this.statsParams.account = AdAccount.resolveAccount(UserInfoManager.getInstance().sessionKey);
            this.statsParams.uid = StringUtils.parseInt(UserInfoManager.getInstance().uid);
            this.statsParams.nickName = StringUtils.parseInt(UserInfoManager.getInstance().nickname);
            this.statsParams.deviceIdPrefixed5 = DeviceUtils.getDeviceIdPrefixed5();
            this.statsParams.deviceIdPrefixed1 = DeviceUtils.getDeviceIdPrefixed1();
            this.statsParams.networkType = NetWorkUtil.getNetworkType(AppContext.getInstance());
            this.statsParams.androidId = DeviceUtils.getAndroidId(AppContext.getInstance());
            this.statsParams.action = "join";
            Log.i(TAG, this.statsParams.toString());
        }
    }

    /**
     * Views are looked up again from the holder's container on every call, and the player view is
     * made visible. The log records whether a holder was present.
     */
    private void bindViews() {
        boolean z = true;
        if (this.previewHolder != null) {
            this.container = this.previewHolder.getContainer();
            this.coverImage = (ImageView) this.container.findViewById(R.id.img_banner_selected);
            this.playerLayout = (PlayerLayout) this.container.findViewById(R.id.cc_player_view);
            this.bufferImage = (ImageView) this.container.findViewById(R.id.progress_video_buffer);
            this.errorTips = (TextView) this.container.findViewById(R.id.tv_error_tips);
            this.playerLayout.setVisibility(0);
        }
        String str = TAG;
        StringBuilder append = new StringBuilder().append("[imgCvr] recommend video preview visible ");
        if (this.previewHolder == null) {
            z = false;
        }
        Log.i(str, append.append(z).toString(), true);
    }

    private void createPlayer() {
        boolean z = true;
        // A player_tv_hd_check_size setting of 0 stores false in c_2.b, and any other value stores
        // true. This is assigned before the player is constructed.
        if (AppConfig.getIntValue("player_tv_hd_check_size", 0) == 0) {
            z = false;
        }
        c_2.b = z;
        // This instance is passed to the player, and dev mode and player logging both follow
        // ApiUrls.devMode.
        this.player = new VideoPlayer(AppContext.getInstance(), this.playerLayout, this);
        this.player.setDevMode(ApiUrls.devMode);
        this.player.setLogEnabled(ApiUrls.devMode);
    }

    private void startVideo() {
        // Nothing is played without a live item that has a nonzero ccid. The cover stays visible
        // until the first-frame event hides it.
        if (this.liveItem != null && this.liveItem.ccid != 0) {
            Log.i(TAG, "recommend video preview startVideoWithCCid:" + this.liveItem.ccid, true);
            this.errorTips.setVisibility(8);
            Log.i(TAG, "[imgCvr] imgcover visible for start video cover null? = " + (this.coverImage == null), true);
            ToastUtils.setViewVisibility(this.coverImage, 0);
            if (NetWorkUtil.isNetworkAvailable(AppContext.getInstance())) {
                showBuffering();
                VideoConfig config = new VideoConfig.Builder()
                        .videoType(VideoConfig.VIDEO_TYPE.LIVE_CCID)
                        .videoId(String.valueOf(this.liveItem.ccid))
                        .devMode(ApiUrls.devMode)
                        .statParams(this.statsParams)
                        .quality("high")
                        .autoPlay(true)
                        .previewMode()
                        .scaleType(1)
                        .decodeMode(0)
                        .loop(false)
                        .build();

                // Options come from AppConfig with defaults. useHttpFlv is 1 only when
                // tv_enable_httpflv is 1 (default 1), so a stored 2 gives 0. dumpResponseByte is
                // passed through as is (default 512). parse-chunk is 1 only when
                // tv_player_parse_chunk_v2 is 1.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("cmd", 201);
                    jsonObject.put("operation", 1);
                    jsonObject.put("useHttpFlv", AppConfig.getIntValue("tv_enable_httpflv", 1) == 1 ? 1 : 0);
                    jsonObject.put("dumpResponseByte", AppConfig.getIntValue("tv_player_dump_response_byte", 512));
                    jsonObject.put("parse-chunk", AppConfig.getIntValue("tv_player_parse_chunk_v2", 0) == 1 ? 1 : 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Options are set before play so that they apply to this stream.
                if (this.player != null) {
                    this.player.setOptions(jsonObject);
                    this.player.play(config);
                }
            } else {
                // With no network, the error path is taken instead of playing.
                onPlayError(1);
            }
        }
    }

    /**
     * Visible and already playing: nothing happens. Visible but idle: playback starts. Not
     * visible: the player is stopped and the cover shown.
     */
    private void checkPlayState() {
        if (isItemVisible()) {
            if (isPlaying()) {
                Log.i(TAG, "video item is visible and playing", false);
            } else {
                Log.i(TAG, "video item is visible, start playing", false);
                tryStartPlay();
            }
        } else {
            Log.i(TAG, "video item not visible, stop playing,  firstVisibleItem = " + this.firstVisiblePosition, false);
            stopPlayer();
        }
    }

    // The preview banner only counts as visible while the list is scrolled to its first two positions
    private boolean isItemVisible() {
        return this.firstVisiblePosition == 0 || this.firstVisiblePosition == 1;
    }

    private boolean isPlaying() {
        // Returns false when no player exists yet.
        return this.player != null && this.player.getPlayState().equals(Constants.PLAY_STATE.PLAYING);
    }

    private void onVideoPrepared() {
        Log.i(TAG, "recommend video preview onVideoPrepared", true);
        String str = TAG;
        StringBuilder append = new StringBuilder().append("[imgCvr] imgcover gone for video prepared cover null? = ");
        Log.i(str, append.append(this.coverImage == null).toString(), true);
        // The cover is hidden only here, on the first video frame, so it masks the player until a
        // picture exists.
        ToastUtils.setViewVisibility(this.coverImage, 8);
        hideBuffering();
    }

    private void onBufferingStart() {
        Log.i(TAG, "recommend video preview onVideoBufferingStart", false);
        showBuffering();
    }

    private void onBufferingEnd() {
        Log.i(TAG, "recommend video preview onVideoBufferingEnd", false);
        hideBuffering();
    }

    private void showBuffering() {
        // The spinner is skipped when views are not bound yet. reset before start restarts the
        // animation from its beginning on each buffering start.
        if (this.bufferImage != null) {
            this.bufferImage.setVisibility(0);
            this.bufferImage.setAnimation(this.loadingAnimation);
            this.loadingAnimation.reset();
            this.loadingAnimation.start();
        }
    }

    private void hideBuffering() {
        ToastUtils.setViewVisibility(this.bufferImage, 8);
        this.loadingAnimation.reset();
    }

    public void onResume() {
        Log.i(TAG, "recommend video preview onResume", true);
        // Restarts only after an onPause, and clears the retry count so the resumed play gets two
        // fresh retries.
        if (this.resumePending) {
            this.errorRetryCount = 0;
            tryStartPlay();
        }
        this.resumePending = false;
    }

    public void setLiveItem(RecommendLiveItemModel item) {
        if (item != null) {
            // A null item is ignored. The item is only skipped when the same ccid is already
            // playing: while ccid 5 plays, another item with ccid 5 is a no-op, but ccid 6
            // switches the stream.
            if (!isPlaying() || this.liveItem == null || item.ccid != this.liveItem.ccid) {
                this.liveItem = item;
                tryStartPlay();
            }
        }
    }

    public void onHiddenChanged(boolean hidden) {
        Log.i(TAG, "recommend video preview onHiddenChanged " + hidden, true);
        if (hidden) {
            stopPlayer();
        } else {
            tryStartPlay();
        }
    }

    @Override
    public boolean a(int what, int arg1, int arg2, Object extraInfo) {
        String info;
        // Maps the event code to log text. Code 100 runs the error path and reports the live
        // failure. Code 200 with arg1 701 or 702 shows or hides the spinner. Code 403 resets the
        // retry count and hides the cover. Every path returns false.
        switch (what) {
            case 1:
                info = "MEDIA_PREPARED";
                break;
            case 2:
                info = "MEDIA_PLAYBACK_COMPLETE";
                break;
            case 3:
                info = "MEDIA_BUFFERING_UPDATE：" + arg1;
                break;
            case 100:
                info = "MEDIA_ERROR " + arg1 + " " + arg2;
                Log.i(TAG, info, true);
                onPlayError(arg1);
                if (this.liveItem != null) {
                    ReportUtils.reportLiveFailed(AppContext.getInstance(), this.liveItem.room_id, this.liveItem.channel_id, String.valueOf(this.liveItem.ccid), arg1, false);
                    return false;
                }
                return false;
            case 200:
                switch (arg1) {
                    case 701:
                        info = "MEDIA_INFO_BUFFERING_START";
                        Log.i(TAG, info, true);
                        onBufferingStart();
                        break;
                    case 702:
                        info = "MEDIA_INFO_BUFFERING_END";
                        Log.i(TAG, info, true);
                        onBufferingEnd();
                        break;
                    default:
                        break;
                }
                return false;
            case 403:
                this.errorRetryCount = 0;
                info = "PLAYER_EVENT_FIRST_VIDEO_FRAME";
                Log.i(TAG, info, true);
                onVideoPrepared();
                return false;
            case 20001:
                // extraInfo is dereferenced here, so this event expects a non-null object.
                info = "MEDIA_GET_VBR_INFO：" + extraInfo.toString();
                break;
            default:
                return false;
        }
        Log.i(TAG, info, false);
        return false;
    }

    public void onPause() {
        Log.i(TAG, "recommend video preview onPause", true);
        stopPlayer();
        // While resumePending is set, onVisible does nothing, and playback waits for onResume.
        this.resumePending = true;
    }

    public void release() {
        Log.i(TAG, "recommend video preview release ", true);
        // Detaching the listener stops scroll-driven restarts after release.
        this.recyclerView.removeOnScrollListener(this.scrollListener);
        if (this.loadingAnimation != null) {
            this.loadingAnimation.cancel();
        }
        this.mainHandler.removeCallbacksAndMessages(null);
        if (this.player != null) {
            this.player.release();
            // Clearing the field means a later tryStartPlay would build a new player.
            this.player = null;
        }
    }

    public void onVisible() {
        if (!this.resumePending) {
            tryStartPlay();
        }
    }

    public void stopPlayer() {
        Log.i(TAG, "recommend video preview stopPlayer", false);
        if (this.player != null) {
            this.player.stop();
        }
        String str = TAG;
        StringBuilder append = new StringBuilder().append("[imgCvr] imgcover visible for stopplayer cover null? = ");
        Log.i(str, append.append(this.coverImage == null).toString(), true);
        // The cover is shown again whether or not a player existed.
        ToastUtils.setViewVisibility(this.coverImage, 0);
    }
}
