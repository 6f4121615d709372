/*
 * Gathers the parameters for entering a live room through chained setters that each return the
 * same builder, then hands that builder to one static listener when launch is called. enterRoom
 * fills a builder from a LiveItemModel, logs it and launches it. launch drops a call that comes
 * within 600 ms of the previous launch, or that has no context; otherwise the shared listener
 * receives the builder. setGameType checks the game type against the template type already stored,
 * so setChannelTemplateType has to come before it in the chain for the check to see the intended
 * template.
 */
package com.netease.cclivetv.activity.channel.enterroom;

import android.content.Context;
import android.os.SystemClock;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.activity.channel.model.CdnFmt;
import com.netease.cclivetv.activity.channel.model.VbrModel;
import com.netease.cclivetv.activity.main.model.LiveItemModel;

import java.util.ArrayList;
import java.util.List;

public class EnterRoomBuilder {

    public static final String TAG = "a";

    public Context context;

    /**
     * 房间id
     */
    public int roomId;

    public int channelId;

    /**
     * 主播uid
     */
    public int anchorCcid = 0;

    public int gameType = -1;

    public int channelTemplateType = 0;

    /**
     * 用户uid
     */
    public int uid = 0;

    public String streamName = "";

    public String videoTitle = "";

    /**
     * 清晰度
     */
    public String quality;

    public CdnFmt cdnFmt;

    /**
     * 横竖屏
     */
    public int horizontal = 1;

    public VbrModel vbrModel;

    public String joinType = "join";

    /**
     * 播放器类型
     */
    public String playerType;

    public boolean newTask = false;

    public int tabIndex;

    public int clickSource;

    public String referer = "";

    public String startAt;

    public int lineIndex;

    public String streamSource;

    public int streamType;

    public int virtualCid;

    public String extraParams;

    /**
     * Static, so one listener serves every builder in the process; each setListener call replaces
     * the previous one, and with none set a launch does nothing.
     */
    public static EnterRoomListener listener;

    public static void setListener(EnterRoomListener enterRoomListener) {
        listener = enterRoomListener;
    }

    public EnterRoomBuilder(Context context) {
        this.context = context;
    }

    public static void enterRoom(Context context, LiveItemModel liveItem) {
        // The order matters: room, channel, uid and anchor ccid are set before setGameType, so an
        // illegal-game-type report carries them. The template type is also set before the game
        // type is checked.
        EnterRoomBuilder builder = new EnterRoomBuilder(context)
                .setRoomAndChannel(liveItem.room_id, liveItem.channel_id)
                .setAnchorCcid(liveItem.ccid)
                .setUid(liveItem.uid)
                .setChannelTemplateType(liveItem.getChannelType())
                .setGameType(liveItem.gametype)
                .setVideoTitle(liveItem.title)
                .setStartAt(liveItem.startat)
                .setNewTask();
        Log.info("CHANNEL", "enter room with " + builder.toString(), true);
        builder.launch();
    }

    /**
     * Returns true when called again within 600 ms of the previous call.
     */
    private static boolean isRapidRepeat() {
        // A zero timestamp means no call yet, so the first call is never treated as a repeat.
        if (lastCallTime == 0) {
            lastCallTime = SystemClock.uptimeMillis();
            return false;
        }
        long currCallTime = SystemClock.uptimeMillis();
        long delta = currCallTime - lastCallTime;
        // The timestamp moves on even when the call is rejected. With calls at 1000, 1500 and 2200
        // ms, the second is rejected (500 ≤ 600) and the third passes (700 > 600).
        lastCallTime = currCallTime;
        return (delta <= 600);
    }

    /**
     * Shared by all builders, so a launch from any builder counts toward the 600 ms window of the
     * next one.
     */
    private static long lastCallTime;

    public EnterRoomBuilder setNewTask() {
        this.newTask = true;
        return this;
    }

    public EnterRoomBuilder setAnchorCcid(int anchorCcid) {
        this.anchorCcid = anchorCcid;
        return this;
    }

    public EnterRoomBuilder setRoomAndChannel(int roomID, int channelID) {
        this.roomId = roomID;
        this.channelId = channelID;
        return this;
    }

    public EnterRoomBuilder setVideoTitle(String title) {
        this.videoTitle = title;
        return this;
    }

    public EnterRoomBuilder setUid(int uid) {
        this.uid = uid;
        return this;
    }

    public EnterRoomBuilder setStartAt(String startAt) {
        this.startAt = startAt;
        return this;
    }

    public void launch() {
        // The repeat check runs before the context check, so a call with a null context still
        // starts a new 600 ms window.
        if (isRapidRepeat()) {
            return;
        }

        if (context == null) {
            return;
        }

        if (listener != null) {
            listener.onEnterRoom(this);
        }
    }

    public EnterRoomBuilder setChannelTemplateType(int channelTemplateType) {
        this.channelTemplateType = channelTemplateType;
        return this;
    }

    public EnterRoomBuilder setGameType(int gameType) {
        this.gameType = gameType;
        checkIllegalGameType();
        return this;
    }

    /**
     * Only template types 1 and 5 are checked, and a game type above zero passes. For example,
     * template 1 with the default game type -1 is logged and reported.
     */
    private void checkIllegalGameType() {
        boolean checkTemplate = (channelTemplateType == 1 || channelTemplateType == 5);
        if (!checkTemplate || gameType > 0) {
            return;
        }

        // The exception is caught right away, so setGameType still stores the value and returns
        // normally. The error only goes to the log and to the report.
        try {
            throw new IllegalArgumentException(
                    StringUtils.concat(new String[]{"enter room with illegal data!  gameType: ", String.valueOf(gameType)}));
        } catch (Exception e) {
            Log.error(TAG, e, true);
        } finally {
            // This runs in finally, so the report is sent whenever the check fails, whatever the
            // logging does.
            List<String> info = new ArrayList<>();
            info.add("rid=" + roomId);
            info.add("cid=" + channelId);
            info.add("uid=" + uid);
            info.add("anchorCcid=" + anchorCcid);
            info.add("type=" + joinType);
            ReportUtils.sendReport(context, "enter_room_illegal_data_gametype", info);
        }
    }

    @Override
    public String toString() {
        // Covers only part of the fields; enterRoom writes this text to the log.
        return "EnterRoomBuilder{" +
                "mContext=" + context +
                ", mRoomId=" + roomId +
                ", mChannelId=" + channelId +
                ", mCCid=" + anchorCcid +
                ", mChannelTemplateType=" + channelTemplateType +
                ", mStreamName='" + streamName + '\'' +
                ", mVideoTitle='" + videoTitle + '\'' +
                ", mCdnFmt=" + cdnFmt +
                ", mHorizontal=" + horizontal +
                ", mVbrModel=" + vbrModel +
                ", mJoinType='" + joinType + '\'' +
                ", mNewTask=" + newTask +
                ", mVirtualCid=" + virtualCid +
                '}';
    }
}
