/*
 * Keeps the current channel's mic queue (the ordered speaker list) in memory and announces changes
 * as MicQueueEvent posts on the EventBus. The constructor subscribes the instance to bus events
 * and to TCP broadcasts. Queue lists arriving on 517/17 or 6144/7 all pass through handleMicQueue,
 * which drops data for another room or channel, replaces the list and compares the head speaker
 * before and after. Entering a room clears the list, resets the first-load flag and requests a
 * fresh list, while leaving a room or a mode change only clears it. Readers get the head speaker
 * through getTopUid and getTopSpeaker under the instance lock.
 */
package com.netease.cclivetv.activity.channel.roomdata.micqueue;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.event.EnterRoomEvent;
import com.netease.cc.common.tcp.event.LeaveRoomEvent;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.tcp.TcpTimeoutEvent;
import com.netease.cc.utils.EventBusUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.UidRealmUtils;
import com.netease.cclivetv.activity.channel.roomdata.ChannelDataController;
import com.netease.cclivetv.activity.channel.roomdata.RoomTcpSender;
import com.netease.cclivetv.activity.channel.roomdata.attention.AttentionResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MicQueueDataManager {

    private boolean paused = false;
    private boolean blocked = false;
    /**
     * Mic mode of the current channel; 3 is the starting value and the only mode under which a
     * batch mode update (cid 9) keeps the speaker list.
     */
    private int micMode = 3;
    private boolean micQueueEnabled = true;
    /**
     * Filled from room config key 259, falling back to 300 when the key is absent.
     */
    private int configInterval = 300;

    /**
     * Copy-on-write list, so the unlocked scan in the attention handler iterates a stable snapshot
     * while other handlers replace the contents; index 0 is the top speaker.
     */
    private CopyOnWriteArrayList<SpeakerModel> speakers = new CopyOnWriteArrayList<>();

    private boolean hasLoaded = false; // 麦列是否成功拉到过一次

    public MicQueueDataManager() {
        EventBusUtils.register(this);
        registerBroadcasts();
    }

    /**
     * Global timeout for the 517/17 queue request; posts TOP_UID_CHANGE so listeners re-read the
     * head speaker, which stays whatever the list last held, or "0" when it is empty.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(TcpTimeoutEvent event) {
        if (event.sid == 517
                && event.cid == 17) {
            Log.e("MicQueueDataManager", "get mic queue timeout", true);
            EventBus.getDefault().post(new MicQueueEvent(MicQueueEvent.TOP_UID_CHANGE));
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(EnterRoomEvent event) {
        if (event.enterRoomDone) {
            // Reset so the list that answers this fetch posts TOP_UID_CHANGE and STATUS_CHANGE
            // even when the head speaker is unchanged.
            hasLoaded = false;
            synchronized (this) {
                speakers.clear();
            }
            // The reply is routed to micQueueHandler, whose cid 17 branch hands it to
            // handleMicQueue.
            RoomTcpSender.fetchSpeakList(ChannelDataController.getInstance().getRoomId(), ChannelDataController.getInstance().getChannelId(), micQueueHandler);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(LeaveRoomEvent event) {
        synchronized (this) {
            speakers.clear();
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(AttentionResult result) {
        // Only follow results are handled; the list is scanned for the first speaker whose numeric
        // uid equals targetId, and nothing is posted when none matches.
        if (result.isAttention()) {
            SpeakerModel target = null;
            for (int i = 0; i < speakers.size(); i++) {
                target = speakers.get(i);
                if (result.targetId == StringUtils.parseInt(target.uid)) {
                    break;
                } else {
                    target = null;
                }
            }

            if (target == null) {
                return;
            }

            if (!result.attentionOn) {
                target.hasCared = false;
            } else {
                target.hasCared = true;
            }

            EventBus.getDefault().post(new MicQueueEvent(MicQueueEvent.UPDATE));
        }

    }

    /**
     * Handles 6144/7 broadcasts as a full mic queue list; any other cid is ignored.
     */
    private TcpResponseHandler modeHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String tag, short sid, short cid, JsonData data) {
            if (cid == 7) {
                handleMicQueue(data.mJsonData);
            }
        }

        @Override
        public void onTimeout(String tag, short sid, short cid) {
            super.onTimeout(tag, sid, cid);
        }
    };

    private TcpResponseHandler micQueueHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String tag, short sid, short cid, JsonData data) {
            switch (cid) {
                case 17: // 麦序列表
                    handleMicQueue(data.mJsonData);
                    break;
                // (short) -16380 is 49156 as an unsigned 16-bit cid. It is ignored for other
                // channels or an unchanged mode; otherwise the stored mode is replaced and the
                // list emptied before TOP_MODE_CHANGED is posted.
                case -16380: { // 单个频道的模式变化
                    int cid2 = data.mJsonData.optInt("cid");
                    if (cid2 != ChannelDataController.getInstance().getChannelId()) {
                        return;
                    }
                    int mode = data.mJsonData.optInt("mode");
                    if (mode == micMode) {
                        return;
                    }
                    micMode = mode;
                    synchronized (MicQueueDataManager.this) {
                        speakers.clear();
                    }
                    EventBus.getDefault().post(new MicQueueEvent(MicQueueEvent.TOP_MODE_CHANGED));
                }
                break;
                // modeMap is keyed by channel id as a string, and a missing key keeps the current
                // mode. For example, {"88": 1} in channel 88 sets micMode to 1 and clears the
                // list, while channel 90 keeps its mode. TOP_MODE_CHANGED is posted even when the
                // mode did not change.
                case 9: { // 按频道批量下发的模式
                    JSONObject modeMap = data.mJsonData.optJSONObject("modeMap");
                    if (modeMap != null) {
                        micMode = modeMap.optInt(String.valueOf(ChannelDataController.getInstance().getChannelId()), micMode);
                    }
                    if (micMode != 3) {
                        synchronized (this) {
                            speakers.clear();
                        }
                    }
                    EventBus.getDefault().post(new MicQueueEvent(MicQueueEvent.TOP_MODE_CHANGED));
                }
                break;
                default:
                    break;
            }
        }

        @Override
        public void onTimeout(String tag, short sid, short cid) {
            super.onTimeout(tag, sid, cid);
            // Same outcome as the TcpTimeoutEvent subscriber, reached through the handler's own
            // timeout path.
            if (cid == 17) {
                Log.e("MicQueueDataManager", "get mic queue timeout", true);
                EventBus.getDefault().post(new MicQueueEvent(MicQueueEvent.TOP_UID_CHANGE));
            }
        }
    };

    private void handleMicQueue(JSONObject json) {
        if (json == null) {
            return;
        }

        int roomId = json.optInt("room_id", -1);
        int subCid = json.optInt("subcid", -1);

        // Both ids default to -1 when absent, so a reply without them does not match the current
        // room and is dropped before any state changes.
        if (ChannelDataController.getInstance().getRoomId() != roomId
                || ChannelDataController.getInstance().getChannelId() != subCid) {
            return;
        }

        // Follow state comes from the uid list UidRealmUtils supplies, matched against each
        // speaker's numeric uid.
        List<SpeakerModel> models = SpeakerModel.parse(json, UidRealmUtils.getUids());
        // Head uid is read before and after replacement; for example, an empty list gives "0", so
        // a first list headed by "123" counts as a change.
        String oldTopUid = getTopUid();
        synchronized (this) {
            speakers.clear();
            speakers.addAll(models);
        }
        String newTopUid = getTopUid();
        Log.info("MicQueueDataManager", "get mic queue, mic top old uid " + oldTopUid + ", new uid " + newTopUid + ", roomid " + roomId + " cid " + subCid, true);

        EventBus.getDefault().post(new MicQueueEvent(MicQueueEvent.UPDATE));

        // Posting order is UPDATE, then TOP_UID_CHANGE, then STATUS_CHANGE, then the block and
        // pause events, so every listener runs after the new list is in place.
        if (!oldTopUid.equals(newTopUid) || !hasLoaded) {
            EventBus.getDefault().post(new MicQueueEvent(MicQueueEvent.TOP_UID_CHANGE));
        }
        if (!hasLoaded) {
            hasLoaded = true;
            EventBus.getDefault().post(new MicQueueEvent(MicQueueEvent.STATUS_CHANGE));
        }

        // 频道连麦队列状态，阻塞，暂停
        boolean isBlock = json.optInt("is_block") == 1;
        // Block and pause events fire only when the stored flag flips; a missing is_block or
        // is_paused field reads as 0, i.e. not blocked or paused.
        if (blocked != isBlock) {
            blocked = isBlock;
            EventBus.getDefault().post(new MicQueueEvent(MicQueueEvent.BLOCK_MIC_QUEUE));
        }
        boolean isPaused = json.optInt("is_paused") == 1;
        if (paused != isPaused) {
            paused = isPaused;
            EventBus.getDefault().post(new MicQueueEvent(MicQueueEvent.PAUSE_MIC_QUEUE));
        }
    }


    /**
     * Room config reply for 513/-16381 (49155 unsigned): key 4104 equal to 1 enables the queue,
     * defaulting to enabled. GET_CONFIG is posted only when a config object is present.
     */
    private TcpResponseHandler configHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String tag, short sid, short cid, JsonData data) {
            JSONObject json = data.mJsonData.optJSONObject("config");
            if (json != null) {
                configInterval = json.optInt("259", 300);
                micQueueEnabled = json.optInt("4104", 1) == 1;
                EventBus.getDefault().post(new MicQueueEvent(MicQueueEvent.GET_CONFIG));

            }
        }
    };

    /**
     * 监听广播
     */
    private void registerBroadcasts() {
        TcpHelper.getInstance().recvBroadcast("TAG_VIDEO",
                (short) 6144, (short) 7,
                true, modeHandler);

        // The same handler serves three 517 cids, so its switch dispatches on cid.
        TcpHelper.getInstance().recvBroadcast("TAG_GAME_TYPE",
                (short) 517, (short) 17, true, micQueueHandler);

        TcpHelper.getInstance().recvBroadcast("TAG_GAME_TYPE",
                (short) 517, (short) -16380, true, micQueueHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_GAME_TYPE",
                (short) 517, (short) 9, true, micQueueHandler);

        TcpHelper.getInstance().recvBroadcast("TAG_ROOM_CONFIG",
                (short) 513,
                (short) -16381, true, configHandler);
    }

    /**
     * Returns "0" when the list is empty or its head has a null uid, never null, so callers may
     * call equals on the result.
     */
    public String getTopUid() {
        synchronized (this) {
            if (speakers.size() > 0) {
                String uid = speakers.get(0).uid;
                if (uid != null) {
                    return uid;
                }
            }
            return "0";
        }
    }

    /**
     * Returns the shared model at the head, not a copy, or null when the list is empty.
     */
    public SpeakerModel getTopSpeaker() {
        synchronized (this) {
            if (speakers.size() > 0) {
                return speakers.get(0);
            }
            return null;
        }
    }

}
