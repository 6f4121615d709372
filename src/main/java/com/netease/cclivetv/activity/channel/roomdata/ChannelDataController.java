/*
 * Keeps the state of the one channel the app is in and drives entering, template lookup and
 * leaving over TCP. Callers store the target with setRoomInfo, then call requestChannelTemplate
 * and requestEnterChannel. Three TcpResponseHandler objects receive the replies and pushed
 * messages, update shared fields such as templateId, channelType, enterSuccess and channelName,
 * and announce changes on the EventBus. leaveRoom sends the exit when a room is set and clears the
 * per-room fields. The instance is made on the first getInstance call, and its constructor
 * registers the handlers for pushed messages.
 */
package com.netease.cclivetv.activity.channel.roomdata;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.event.ChangeChannelEvent;
import com.netease.cc.common.tcp.event.EnterRoomEvent;
import com.netease.cc.common.tcp.event.LeaveRoomEvent;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.ReportUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.activity.channel.roomdata.enterroom.ChannelTemplateEvent;
import com.netease.cclivetv.activity.channel.roomdata.enterroom.ChannelTemplateResult;
import com.netease.cclivetv.activity.channel.roomdata.micqueue.MicQueueDataManager;
import com.netease.cclivetv.activity.channel.roomdata.video.RoomVideoDataManager;
import com.netease.cclivetv.constants.ChannelConstants;
import com.netease.cclivetv.prefs.AppConfig;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 频道页级别的数据管理，进入频道，获取模板，离开频道
 */
public class ChannelDataController {


    private static final String TAG = "ChannelDataController";

    private static ChannelDataController instance = null;

    /**
     * roomId 0 means no room. leaveRoom then skips the exit request, and setRoomInfo compares
     * against this field to decide whether to leave first.
     */
    private int roomId = 0;
    private int channelId = 0;
    private int topChannelId = 0;//顶级频道id
    private String channelName = "";
    private int templateId = 0;
    /**
     * Derived from templateId by toChannelType when the server reports a template. It decides
     * isGameRoom and the game or ent label sent with reports.
     */
    private ChannelConstants.ChannelType channelType = ChannelConstants.ChannelType.UNKNOWN;
    private String joinType = "join";
    private String joinWords = "";
    /**
     * Set only by a successful enter reply and cleared only by leaveRoom, unlike enterSuccess,
     * which setRoomInfo and requestEnterChannel also clear.
     */
    private boolean joinedRoom;
    private boolean enterSuccess = false;//进入频道结果
    private int joinMode = 0;
    /**
     * Static and created lazily on the main looper, so runnables posted to it run on the main
     * thread.
     */
    private static Handler mainHandler;
    private String extraParam;
    private int extraFlag;

    private AtomicBoolean pending = new AtomicBoolean(false);


    public String getTitle() {
        return title;
    }

    private String title = "";
    /**
     * -1 means unset; leaveRoom restores it.
     */
    private int sequence = -1;

    public boolean isJoinedGameRoom() {
        return isGameRoom() && joinedRoom;
    }

    /**
     * While true, an enter-room timeout is ignored; any cid 1 reply sets it back to false.
     */
    private boolean enterPending = false;

    public boolean isEnterSuccess() {
        return enterSuccess;
    }

    /**
     * Serves the template reply and the pushed messages for dispatch to another channel (cid 31)
     * and channel name updates (cid 94 and 19).
     */
    private TcpResponseHandler channelHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String fieldTag, short sid, short cid, JsonData jsonData) {
            if (cid == 50) {//处理获取模板消息
                JSONObject objData = jsonData.mJsonData.optJSONObject("data");
                if (objData != null && objData.length() > 0) {

                    // A reply for another sub-channel, or one with no subcid, is dropped without
                    // touching templateId.
                    int subCid = objData.optInt("subcid", 0);
                    if (subCid == 0 || subCid != channelId) {
                        return;
                    }
                    // new_app_id wins; app_id is read only when new_app_id is absent or 0.
                    templateId = objData.optInt("new_app_id");
                    if (templateId == 0) {
                        templateId = objData.optInt("app_id");
                    }

                } else {
                    // An empty or missing data object is treated as template 2, which
                    // toChannelType maps to ENTERTAINMENT.
                    templateId = 2;
                }

                ChannelConstants.ChannelType newChannelType = toChannelType(templateId);
                Log.c(TAG, "get template, current room type "
                        + channelType + " new room type " + newChannelType, true);
                // No event is posted when a known type is unchanged, but an UNKNOWN result always
                // posts GET_TEMPLATE, even when the type was already UNKNOWN. templateId has been
                // overwritten either way. Example: new_app_id 0 and app_id 5 give GAME, and
                // nothing is posted if the channel was already GAME.
                if (newChannelType != ChannelConstants.ChannelType.UNKNOWN && channelType == newChannelType) {
                    return;
                }
                channelType = newChannelType;
                EventBus.getDefault().post(new ChannelTemplateEvent
                        (ChannelTemplateEvent.EventType.GET_TEMPLATE));
            } else if (cid == 31) {
                // The move is only announced through ChangeChannelEvent; this handler leaves
                // roomId and channelId unchanged.
                JSONObject data = jsonData.mJsonData;
                int toRoomId = data.optInt("room_id");
                int toChannelId = data.optInt("to_cid");
                Log.c(TAG, "be dispatch to " + toRoomId + " " + toChannelId, true);

                ChangeChannelEvent event = new ChangeChannelEvent();
                event.roomid = toRoomId;
                event.channelid = toChannelId;
                EventBus.getDefault().post(event);

            } else if (cid == 94) {
                // cid 94 and cid 19 both set channelName but read different keys, chname and
                // ch_name.
                channelName = jsonData.mJsonData.optString("chname");
            } else if (cid == 19) {
                channelName = jsonData.mJsonData.optString("ch_name");
            }
        }

        @Override
        public void onTimeout(String fieldTag, short sid, short cid) {
            super.onTimeout(fieldTag, sid, cid);
            // Only the template request timeout is logged here; nothing is retried or posted.
            if (cid == 50) {
                Log.a(TAG, "get room type timeout", true);
            }
        }
    };

    private TcpResponseHandler roomTypeHandler = new TcpResponseHandler() {

        @Override
        public void onResponse(String s, short sid, short cid, JsonData jsonData) {
            JSONObject obj = null;
            if (cid == 7) {//房间类型变化
                obj = jsonData.mJsonData.optJSONObject("data");
                if (obj == null) {
                    return;
                }
                // This local shadows the field, so the field is reached through
                // ChannelDataController.this.
                int channelId = obj.optInt("channelID");// 子频道ID.
                if (ChannelDataController.this.channelId != channelId) {
                    //非当前子频道的推送
                    return;
                }
                templateId = obj.optInt("transformerID");
                ChannelConstants.ChannelType newType = toChannelType(templateId);
                Log.c(TAG, "template from " + templateId + " switch to " + newType, true);
                // Unlike the cid 50 path, an unchanged type returns even when it is UNKNOWN.
                if (newType == channelType) {
                    return;
                }
                channelType = newType;
                EventBus.getDefault().post(new ChannelTemplateEvent
                        (ChannelTemplateEvent.EventType.SWITCH_TEMPLATE));
            }
        }

    };

    private TcpResponseHandler enterRoomHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String s, short sid, short cid, JsonData
                jsonData) {
            if (cid == 1) {
                Log.c(TAG, "进房间-Resp", true);
                // A reply without result counts as -1, a failure.
                int result = jsonData.mJsonData.optInt("result", -1);
                Log.c(TAG, "enter room response result " + result, true);

                // Chosen from channelType as it stands when the reply arrives.
                String type = isGameRoom() ? "game" : "ent";
                if (result == 0) {
                    topChannelId = jsonData.mJsonData.optInt("topcid", 0);
                    enterSuccess = true;
                    joinedRoom = true;
                    EventBus.getDefault().post(new EnterRoomEvent(true));
                } else {
                    String reason = jsonData.mJsonData.optString("reason");
                    ReportUtils.reportEnterRoomFailedWithReason(AppContext
                                    .getInstance(), type, String.valueOf(roomId),
                            String.valueOf(channelId), reason, String.valueOf(result));
                }
                // Posted for success and failure alike, and the join result is reported for both
                // before enterPending is cleared.
                EventBus.getDefault().post(new ChannelTemplateResult(jsonData));

                ReportUtils.reportJoinRoomResult(AppContext.getInstance(), type, String.valueOf(result),
                        String.valueOf(roomId), String.valueOf(channelId));

                enterPending = false;

            } else if (cid == 24) {
                Log.c(TAG, "kickout room by other terminal", true);
                // The bundle is filled now, before exitRoom is posted. The broadcast therefore
                // carries the room, channel, ccid, template and title from the moment of the kick,
                // whatever exitRoom changes afterwards.
                final Bundle bundle = new Bundle();
                bundle.putInt("key_pre_room_id", roomId);
                bundle.putInt("key_pre_channel_id", channelId);
                bundle.putInt("key_pre_live_ccid", getCcidStore().getCcid());
                bundle.putInt("key_pre_template", templateId);
                bundle.putString("key_pre_title", title);

                getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        RoomEnterExitManager.getInstance().exitRoom(true);
                    }
                });
                // Delayed by the platform's medium animation time. Both runnables go to the same
                // main handler, so the exit is queued first.
                getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Intent intent = new Intent(
                                "com.netease.cclivetv.kickout-channel");
                        intent.putExtras(bundle);
                        LocalBroadcastManager.getInstance(AppContext.getInstance()).
                                sendBroadcast(intent);
                    }
                }, AppResHelper.getInteger2(android.R.integer.config_mediumAnimTime));

            }
        }

        @Override
        public void onTimeout(String fieldTag, short sid, short cid) {
            super.onTimeout(fieldTag, sid, cid);
            if (cid == 1) {
                // Skipped while enterPending is true, so no failure result or report is posted
                // then.
                if (enterPending) {
                    return;
                }
                Log.a(TAG, "enter room timeout ", true);
                EventBus.getDefault().post(new ChannelTemplateResult(true));
                ReportUtils.reportEnterRoomFailed(AppContext.getInstance(),
                        String.valueOf(roomId), String.valueOf(channelId));
            }
        }
    };

    /**
     * Owned by the singleton and not reset by leaveRoom, so they outlive a room change.
     */
    private MicQueueDataManager micQueue = new MicQueueDataManager();
    private RoomVideoDataManager ccidStore = new RoomVideoDataManager();

    private ChannelDataController() {
        registerTcpListeners();
    }


    /**
     * The instance, and with it the TCP listener registration, is made on the first call.
     */
    public static ChannelDataController getInstance() {
        if (instance == null) {
            instance = new ChannelDataController();
        }
        return instance;
    }

    public void setExtraFlag(int extraFlag) {
        this.extraFlag = extraFlag;
    }

    /**
     * Maps template ids 1 and 5 to GAME, and 2, 3 and 6 to ENTERTAINMENT. Anything else, such as 0
     * or 4, gives UNKNOWN.
     */
    public static ChannelConstants.ChannelType toChannelType(int templateId) {
        ChannelConstants.ChannelType channelType = ChannelConstants.ChannelType.UNKNOWN;
        switch (templateId) {
            case 0:
                break;
            case 1:
            case 5:
                channelType = ChannelConstants.ChannelType.GAME;
                break;

            case 2:
            case 3:
            case 6:
                channelType = ChannelConstants.ChannelType.ENTERTAINMENT;
                break; //泛娱乐
        }
        return channelType;
    }

    /**
     * Each call pairs a tag, a service id and a command id with one handler. enterRoomHandler is
     * registered here only for cid 24; requestEnterChannel also hands it to
     * RoomTcpSender.sendEnterRoom.
     */
    private void registerTcpListeners() {
        TcpHelper.getInstance().recvBroadcast("TAG_VIDEO", (short) 0x1800, (short) 50, true, channelHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_VIDEO", (short) 0x1800, (short) 30, true, channelHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_VIDEO", (short) 0x1800, (short) 31, true, channelHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_VIDEO", (short) 0x1800, (short) 94, true, channelHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_VIDEO", (short) 0x1800, (short) 19, true, channelHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_VIDEO", (short) 530, (short) 7, true, channelHandler);

        //类型切换
        TcpHelper.getInstance().recvBroadcast("TAG_ROOM_TYPE", (short) -24517, (short) 7, true, roomTypeHandler);

        TcpHelper.getInstance().recvBroadcast("TAG_ENTER_ROOM", (short) 512, (short) 24, true, enterRoomHandler);
    }


    private Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public void setRoomInfo(final int roomId, final int channelId, final int templateId,
                            int joinMode, ChannelConstants.ChannelType type, String jointype,
                            String joinWords
    ) {
        Log.c(TAG, "setRoomInfo  roomId " + roomId + " channelId " + channelId + " tmeplate "
                + templateId + " channelType " + type + " joinType " + jointype, true);
        // Changing room leaves the old one first, which also clears title, extraParam and
        // sequence, while a new channel in the same room keeps them. Example: moving from room 100
        // to 200 sends the exit for 100, while room 100 with another channel sends nothing.
        if (roomId != this.roomId) {
            leaveRoom();
        }
        this.roomId = roomId;
        this.channelId = channelId;
        this.channelType = type;
        this.joinType = jointype;
        this.joinWords = joinWords;
        this.joinMode = joinMode;
        this.templateId = templateId;
        // Forces a fresh enter; isEnterSuccess stays false until a cid 1 reply with result 0.
        enterSuccess = false;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnterPending(boolean enterPending) {
        this.enterPending = enterPending;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public int getChannelId() {
        return channelId;
    }

    public boolean isCurrentChannel(int channelId) {
        // Channel id 0 never matches, even when no channel is set and the field is 0 too.
        return channelId != 0 && channelId == getInstance().getChannelId();
    }

    public int getTopChannelId() {
        return topChannelId;
    }

    public boolean isGameRoom() {
        return channelType == ChannelConstants.ChannelType.GAME;
    }

    public MicQueueDataManager getMicQueue() {
        return micQueue;
    }

    public RoomVideoDataManager getCcidStore() {
        return ccidStore;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public int getExtraFlag() {
        return extraFlag;
    }

    public int getSequence() {
        return sequence;
    }

    public boolean isVideoInfoEnabled() {
        return AppConfig.getBooleanValue("tv_enable_show_video_info", true);
    }

    public void requestChannelTemplate() {
        Log.c(TAG, "requestChannelTemplate  roomId " + roomId + " channelId " + channelId, true);
        // channelHandler is passed as the callback; its cid 50 branch sets templateId and
        // channelType.
        RoomTcpSender.sendGetChannelTemplate(roomId, channelId, channelHandler);
    }

    public void requestEnterChannel() {
        Log.c(TAG, "requestEnterChannel" +
                " roomId " + roomId + " channelId " + channelId +
                " channelType " + channelType + " jointype " + joinType + " joinwords" + joinWords, true);

        // Listeners see EnterRoomEvent(false) before the request goes out; only a result-0 reply
        // posts true.
        enterSuccess = false;
        EventBus.getDefault().post(new EnterRoomEvent(false));
        RoomTcpSender.sendEnterRoom(roomId, channelId, "", "", joinType, joinMode, joinWords, enterRoomHandler);

        String type = isGameRoom() ? "game" : "ent";
        ReportUtils.reportBeginJoinRoom(AppContext.getInstance(), type, String.valueOf(roomId), String.valueOf(channelId));
    }

    public void leaveRoom() {
        // The exit request needs a room, but LeaveRoomEvent is posted even when none was set.
        if (roomId != 0) {
            Log.c(TAG, "leave room " + roomId + " channelId " + channelId, true);
            RoomTcpSender.sendExitRoom(roomId);
        }
        // templateId, channelType, topChannelId, joinType, joinWords and extraFlag are not reset
        // here, so isGameRoom keeps answering for the last room.
        roomId = 0;
        channelId = 0;
        channelName = "";
        joinMode = 0;
        EventBus.getDefault().post(new LeaveRoomEvent());
        enterSuccess = false;
        joinedRoom = false;
        title = "";
        extraParam = "";
        sequence = -1;
    }
}
