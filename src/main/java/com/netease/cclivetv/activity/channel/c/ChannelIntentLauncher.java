/*
 * Turns an enter-room request held in an EnterRoomBuilder into an Intent for ChannelActivity and
 * starts it. The singleton registers itself as the builder's listener when it is first created, so
 * onEnterRoom receives later requests. onEnterRoom calls buildIntent, which copies the builder's
 * fields into extras and then checks them with isValidRoomData. A room or channel id of zero makes
 * the check log, report and reject the request, and the user sees a toast instead of the activity
 * opening.
 */
package com.netease.cclivetv.activity.channel.c;

import android.content.Intent;
import android.widget.Toast;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.ui.ToastUtils;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.activity.channel.ChannelActivity;
import com.netease.cclivetv.activity.channel.enterroom.EnterRoomBuilder;
import com.netease.cclivetv.activity.channel.enterroom.EnterRoomListener;

import java.util.ArrayList;
import java.util.List;

/**
 *  Introduction:enter room
 */
public class ChannelIntentLauncher implements EnterRoomListener {
    /**
     * The tag is the builder class's simple name, so this class's log lines appear under that
     * name.
     */
    public final static String TAG = EnterRoomBuilder.class.getSimpleName();

    private static ChannelIntentLauncher instance = null;

    /**
     * Registering here means enter-room events reach this listener only after getInstance has been
     * called at least once.
     */
    private ChannelIntentLauncher() {
        EnterRoomBuilder.setListener(this);
    }

    public static ChannelIntentLauncher getInstance() {
        if (instance == null) {
            instance = new ChannelIntentLauncher();
        }

        return instance;
    }

    /**
     * 创建ChannelActivity对应Intent
     *
     * @return 构造失败时返回null
     */
    public static Intent buildIntent(EnterRoomBuilder builder) {
        // The receiving activity reads these extras by key, so each key must stay the one that
        // side expects, whatever builder field it carries.
        Intent intent = new Intent(builder.context, ChannelActivity.class);
        intent.putExtra("roomid", builder.roomId);
        intent.putExtra("channelid", builder.channelId);
        intent.putExtra("anchorCCid", builder.anchorCcid);
        intent.putExtra("anchorUid", builder.uid);
        intent.putExtra("anchorNickname", builder.streamSource);
        intent.putExtra("anchorPtype", builder.tabIndex);
        intent.putExtra("anchorPurl", builder.quality);
        intent.putExtra("channelTemplateType", builder.channelTemplateType);
        intent.putExtra("horizontal", builder.horizontal);
        intent.putExtra("video_height", builder.lineIndex);
        intent.putExtra("video_width", builder.clickSource);
        intent.putExtra("streamName", builder.streamName);
        intent.putExtra("videoTitle", builder.videoTitle);
        intent.putExtra("CDN_FMT", builder.cdnFmt);
        intent.putExtra("vbr", builder.vbrModel);

        intent.putExtra("jointype", builder.joinType);
        intent.putExtra("cover", builder.referer);
        intent.putExtra("capture_type", builder.streamType);
        intent.putExtra("enter_from_tab", builder.playerType);//enter_from_tab
        intent.putExtra("join_words", builder.extraParams);
        // A game type of -1 leaves this extra out, so the receiver finds it absent rather than set
        // to -1.
        if (builder.gameType != -1)
            intent.putExtra("game_type", builder.gameType);

        intent.putExtra("virtual_cid", builder.virtualCid);


        intent.putExtra("start_time", builder.startAt);

        // Validation runs after the extras are filled; on failure the intent is dropped and null
        // is returned, which onEnterRoom turns into a toast.
        if (!isValidRoomData(builder)) {
            return null;
        }
        return intent;
    }

    private static boolean isValidRoomData(EnterRoomBuilder builder) {
        boolean failed = false;
        // Only a zero room id or a zero channel id counts as invalid; the other fields are logged
        // and reported but never checked.
        if (builder.roomId == 0 || builder.channelId == 0) {
            failed = true;
        }

        if (failed) {
            // The exception is thrown and caught at once so that it is logged with a stack trace,
            // with the field values in its message.
            try {
                String message = StringUtils.concat("enter room with illegal data!",
                        "  roomId: ", String.valueOf(builder.roomId),
                        ", channelId: ", String.valueOf(builder.channelId),
                        ", anchorCCId: ", String.valueOf(builder.anchorCcid),
                        ", mAnchorUid: ", String.valueOf(builder.uid),
                        ", channelTemplateType: ", String.valueOf(builder.channelTemplateType),
                        ", joinType: ", builder.joinType);
                throw new IllegalArgumentException(message);
            } catch (Exception e) {
                Log.logException(TAG, e, true);
            } finally {
                // Runs in finally, so the report is sent even if logging throws; for example
                // roomId 0 and channelId 5 send rid=0 and cid=5, and the method returns false.
                List<String> reportData = new ArrayList<>();
                reportData.add("rid=" + builder.roomId);
                reportData.add("cid=" + builder.channelId);
                reportData.add("uid=" + builder.uid);
                reportData.add("anchorCcid=" + builder.anchorCcid);
                reportData.add("type=" + builder.joinType);

                ReportUtils.sendReport(builder.context, "enter_room_illegal_data", reportData);
            }

            return false;

        } else {
            return true;
        }
    }

    /**
     * 收到进频道事件，进频道
     **/
    @Override
    public void onEnterRoom(EnterRoomBuilder builder) {

        Intent intent = buildIntent(builder);
        if (intent != null) {
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK; setFlags replaces any flags already on the intent.
            if (builder.newTask) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            builder.context.startActivity(intent);
        } else {
            // The toast goes through the application context, not the builder's context.
            ToastUtils.showToastSafely(AppContext.getInstance(), "房间不存在", Toast.LENGTH_SHORT);
        }
    }
}
