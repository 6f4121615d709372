/*
 * Tracks video and game-type state for the current room and relays video info replies and
 * broadcasts to the EventBus as VideoInfoEvent posts. The constructor subscribes to game and
 * entertainment video messages on service 6144, game-type broadcasts on 517 and room-entry replies
 * on 512. requestVideoPath sends the 6144/15 request, whose reply and timeout arrive on the same
 * video handler. Game video data is parsed only in game rooms and entertainment data only in other
 * rooms, both updating the stored ccid. The live game type is seeded from room-entry props or
 * setGameType and compared against later broadcasts, which post GameTypeChangedEvent when it
 * changes.
 */
package com.netease.cclivetv.activity.channel.roomdata.video;

import android.text.TextUtils;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.activity.channel.roomdata.ChannelDataController;

import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RoomVideoDataManager {

    private int roomId = 0;
    private int ccid = 0;
    /**
     * Consume game type from the latest broadcast or entry props; -1 until one arrives.
     */
    private int mConsumeGameType = -1;
    /**
     * Live game type used for change detection; -1 until it is seeded by entry props, setGameType
     * or a broadcast.
     */
    private int mLiveGameType = -1;

    private int lastChannelId = 0;
    private int initAnchorCcId = 0;
    private int anchorUid = 0;
    private String sessionId = "";
    /**
     * 实际手机流
     */
    private String mobileUrl = "";
    private String videoTitle = "";

    public RoomVideoDataManager() {
        registerBroadcasts();
    }

    /**
     * 解析游戏视频信息，mobileurl 字段是手机流地址。
     * gametype 为 0 且已加入游戏房间时，不更新视频标题
     */
    private void parseGameVideoInfo2(JSONObject jsonData) {
        if (jsonData == null) {
            return;
        }

        if (!ChannelDataController.getInstance().isGameRoom()) { // 非游戏房间，不处理游戏视频的逻辑
            return;
        }

        // ccid and the mobile URL are stored even when the early return below skips the title.
        ccid = jsonData.optInt("ccid", 0);
        mobileUrl = jsonData.optString("mobileurl");

        int gameType = jsonData.optInt("gametype");

        if (gameType == 0 && ChannelDataController.getInstance().isJoinedGameRoom()) {
            return;
        }

        ccid = jsonData.optInt("ccid", 0);
        videoTitle = jsonData.optString("videotitle");
        Log.info("TAG_GAME_TYPE_CHANGE", "CID_6144_GAME_TYPE = " + gameType);
        Log.info("TAG_VIDEO", "RoomVideoDataManager parseGameVideoInfo() gameType:" + gameType, true);
    }

    /**
     * True only for result 0 with an all-digit subcid equal to the current channel id. For
     * example, result 0 with subcid "1234" in channel 1234 passes, while a missing result (-1) or
     * subcid "12a" fails.
     */
    private boolean isSameChannel(JsonData data) {
        boolean isSameChannel = false;

        int result = data.mJsonData.optInt("result", -1);
        if (result == 0) {
            // 判断 返回的 subCid 和当前 channelId 是否一致
            String subCid = data.mJsonData.optString("subcid");
            if (StringUtils.isValid(subCid) &&
                    StringUtils.isAllDigits(subCid) &&
                    ChannelDataController.getInstance().getChannelId() == StringUtils.parseInt(subCid)) {
                isSameChannel = true;
            }
        }

        return isSameChannel;
    }

    /**
     * Only rooms that are not game rooms take the ccid from the reply.
     */
    private void parseEntVideoInfo(JSONObject jsonData) {
        if (jsonData == null) {
            return;
        }

        if (ChannelDataController.getInstance().isGameRoom()) { // 非文娱房间，不处理文娱的逻辑
            return;
        }

        ccid = jsonData.optInt("ccid", 0);
    }

    /**
     * 订阅视频信息、游戏类型变化和进房相关广播
     */
    private void registerBroadcasts() {
        // Only 16, 17 and 18 are registered as broadcasts; 15 is the reply to requestVideoPath and
        // reaches videoHandler through send.
        TcpHelper.getInstance().recvBroadcast(
                "TAG_VIDEO",
                (short) 6144,
                (short) 16,
                true,
                videoHandler);

        TcpHelper.getInstance().recvBroadcast(
                "TAG_VIDEO",
                (short) 6144,
                (short) 17, true,
                videoHandler);

        TcpHelper.getInstance().recvBroadcast(
                "TAG_VIDEO",
                (short) 6144,
                (short) 18,
                true,
                videoHandler);

        // (short) -32715 is 32821 read as an unsigned 16-bit cid.
        TcpHelper.getInstance().recvBroadcast(
                "TAG_GAME_TYPE",
                (short) 517,
                (short) -32715,
                true,
                gameTypeHandler);

        // (short) -32756 is 32780 read as an unsigned 16-bit cid.
        TcpHelper.getInstance().recvBroadcast(
                "TAG_ENTER_ROOM",
                (short) 512,
                (short) -32756,
                true, enterRoomHandler);
    }

    // ---------- 监听 CID_6144 15/16/17/18 (支持广播) --------------
    private TcpResponseHandler videoHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String tag, short sid, short cid, JsonData data) {
            switch (cid) {
                case 15: // 游戏视频信息
                    Log.debug("TAG_GAME_TYPE_CHANGE", "CID_6144_15_GAME_VIDEO");
                    Log.info("TAG_VIDEO", "get game video info: " + data, true);

                    // Of the four cases, only this request reply is channel-checked, and a
                    // mismatch posts nothing, so subscribers never see that data.
                    if (!isSameChannel(data)) {
                        Log.info("TAG_VIDEO", "is not same channelId block it ,current channelID is " + ChannelDataController.getInstance().getChannelId(), true);
                        return; // 不是当前频道的回包，不处理也不广播
                    }

                    parseGameVideoInfo2(data.mJsonData);
                    EventBus.getDefault().post(VideoInfoEvent.gameVideo(VideoInfoEvent.KIND_REQ, data));
                    break;

                case 16: // 游戏视频状态广播
                    Log.debug("TAG_GAME_TYPE_CHANGE", "CID_6144_16_GAME_VIDEO_STATUS");
                    Log.info("TAG_VIDEO", "recv game video info broadcast: " + data, true);

                    // There is no channel check here; parseGameVideoInfo2 still returns early
                    // outside game rooms, but the event is posted regardless.
                    parseGameVideoInfo2(data.mJsonData);

                    EventBus.getDefault().post(VideoInfoEvent.gameVideo(VideoInfoEvent.KIND_BROADCAST, data));
                    break;

                case 17: // 文娱视频信息
                    Log.info("TAG_VIDEO", "get ent video info: " + data, true);

                    // The event is posted even in a game room, where parseEntVideoInfo stores
                    // nothing.
                    parseEntVideoInfo(data.mJsonData);

                    EventBus.getDefault().post(VideoInfoEvent.entVideo(VideoInfoEvent.KIND_REQ, data));
                    break;

                case 18: // 文娱视频信息广播
                    Log.info("TAG_VIDEO", "recv ent video info broadcast:" + data, true);

                    parseEntVideoInfo(data.mJsonData);

                    EventBus.getDefault().post(VideoInfoEvent.entVideo(VideoInfoEvent.KIND_BROADCAST, data));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTimeout(String tag, short sid, short cid) {
            super.onTimeout(tag, sid, cid);

            // Only the request cid 15 has a timeout path; the KIND_REQ_TIMEOUT event carries no
            // data.
            if (cid == 15) {
                EventBus.getDefault().post(new VideoInfoEvent(VideoInfoEvent.KIND_REQ_TIMEOUT));

                ReportUtils.reportVideoInfoTcpTimeout(AppContext.getInstance(),
                        ChannelDataController.getInstance().getRoomId(),
                        ChannelDataController.getInstance().getChannelId());
            }
        }
    };

    // ---------- 监听 CID_517_32821 (支持广播) -----------------------------------------------------------------------
    private TcpResponseHandler gameTypeHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String tag, short sid, short cid, JsonData data) {
            if (cid == -32715) {
                Log.info("TAG_GAME_TYPE_CHANGE", String.format("CID_517_32821_GAME_TYPE_CHANGE, event = %s", data.toString()));

                try {
                    JSONObject jsonData = data.mJsonData.optJSONObject("data");

                    if (jsonData != null) {
                        String source = jsonData.optString("source");
                        String reason = jsonData.optString("reason");
                        int liveGameType = jsonData.optInt("live_gametype");
                        int channelId = ChannelDataController.getInstance().getChannelId();
                        int eventCid = jsonData.optInt("cid");
                        // The consume type is stored before the channel check, so a broadcast for
                        // another channel still overwrites it.
                        mConsumeGameType = jsonData.optInt("consume_gametype");

                        Log.info("TAG_GAME_TYPE_CHANGE", String.format(Locale.getDefault(),
                                "CID_517_32821_GAME_TYPE_CHANGE, source = %s, reason = %s, live_gametype = %d, consume_gametype = %d",
                                source, reason, liveGameType, mConsumeGameType));

                        // Posts only when the event is for the current channel and the live type
                        // differs. Starting from -1, the first matching event posts unless
                        // enter-room data or setGameType seeded it.
                        if (mLiveGameType == liveGameType || channelId != eventCid) {
                            // 游戏类型不发生变化, 不作处理
                        } else {
                            mLiveGameType = liveGameType;
                            EventBus.getDefault().post(new GameTypeChangedEvent());
                            Log.info("TAG_GAME_TYPE_CHANGE", "CID_517_32821_GAME_TYPE_CHANGE, mLiveGameType change");

                        }
                    }
                } catch (Exception e) {
                    Log.e("TAG_GAME_TYPE_CHANGE", "CID_517_32821_GAME_TYPE_CHANGE_BC exception = " + e, true);
                }
            }
        }
    };

    // ---------- 监听进房 CID_512_32780 (支持广播) -----------------------------------------------------------------------
    private TcpResponseHandler enterRoomHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String tag, short sid, short cid, JsonData data) {
            if (cid == -32756) {
                try {
                    // Game types for the entered channel arrive as a JSON string under props key
                    // "20008". They seed the stored types only for the current channel and only
                    // when both keys are present and non-null, and seeding posts no
                    // GameTypeChangedEvent.
                    JSONObject priData = data.mJsonData.optJSONObject("props");
                    int currentChannelId = ChannelDataController.getInstance().getChannelId();
                    int channelId = data.mJsonData.optInt("cid");

                    if (priData != null) {
                        String jsonDataStr = priData.optString("20008");
                        if (!TextUtils.isEmpty(jsonDataStr)) {
                            Log.info("TAG_GAME_TYPE_CHANGE", String.format(Locale.getDefault(), "CID512EnterRoomProtocol.CID_512_32780, currentChannelId = %d, channelId = %d", currentChannelId, channelId));

                            JSONObject channelProps = StringUtils.parseJson(jsonDataStr);

                            if (channelProps != null && currentChannelId == channelId) {

                                Log.info("TAG_GAME_TYPE_CHANGE", "CID512EnterRoomProtocol.CID_512_32780, 20008 = " + channelProps.toString());

                                if (!channelProps.isNull("consume_gametype") && !channelProps.isNull("live_gametype")) {
                                    // Once the live type is seeded, a later 517 broadcast carrying
                                    // the same value posts nothing.
                                    mLiveGameType = channelProps.optInt("live_gametype");
                                    mConsumeGameType = channelProps.optInt("consume_gametype");
                                    Log.debug("TAG_GAME_TYPE_CHANGE", "CID512EnterRoomProtocol.CID_512_32780, mLiveGameType = " + mLiveGameType);
                                    Log.debug("TAG_GAME_TYPE_CHANGE", "CID512EnterRoomProtocol.CID_512_32780, mConsumeGameType = " + mConsumeGameType);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("TAG_GAME_TYPE_CHANGE", "CID_512_32780 exception = " + e, true);
                }
            }
        }
    };

    public int getLiveGameType() {
        return mLiveGameType;
    }

    /**
     * 设置直播游戏类型
     */
    public void setGameType(int gameType) {
        // Overwrites the value that change detection compares against, so a later broadcast with
        // this same type posts nothing.
        this.mLiveGameType = gameType;
        Log.info("CHANNEL", "RoomVideoDataManager setGameType(" + mLiveGameType + ")", true);
    }

    /**
     * 通过 TCP 请求房间视频信息
     */
    public void requestVideoPath(int room_id, int cid) {
        Log.info("TAG_VIDEO", "RoomVideoController getVideoPathByTcp() roomId: " + room_id + ", channelId:" + cid, true);
        JsonData jsonData = new JsonData();

        // A JSON put failure aborts before sending, so no request, reply or timeout event follows.
        try {
            jsonData.mJsonData.put("roomId", room_id);
            jsonData.mJsonData.put("cid", cid);
        } catch (Exception e) {
            Log.info("TAG_VIDEO", "RoomVideoController getVideoPathByTcp() json error", e, false);
            return;
        }

        // Reply and timeout both come back through videoHandler as cid 15.
        TcpHelper.getInstance().send("TAG_VIDEO",
                (short) 6144,
                (short) 15, jsonData, true, videoHandler);
    }

    public int getCcid() {
        return ccid;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setCcid(int ccid) {
        this.ccid = ccid;
    }

    public void setLastChannelId(int lastChannelId) {
        this.lastChannelId = lastChannelId;
    }

    /**
     * 进入直播间时的主播ccid；每次进入都开始新的观看会话，生成新的会话id
     */
    public void setInitAnchorCcId(int initAnchorCcId) {
        // The id changes even when the same ccid is set again.
        this.initAnchorCcId = initAnchorCcId;
        sessionId = UUID.randomUUID().toString();
    }

    public void setAnchorUid(int anchorUid) {
        this.anchorUid = anchorUid;
    }

    /**
     * 当前观看会话id，供播放器上报
     */
    public String getSessionId() {
        // Returns "" until setInitAnchorCcId has run once.
        return sessionId;
    }
}
