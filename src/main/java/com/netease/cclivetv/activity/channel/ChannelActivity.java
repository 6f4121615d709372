/*
 * Hosts the live room screen. It reads room id, channel id, template type and anchor data from the
 * launch intent, saved state or a later new intent, and stores them in the ChannelDataController
 * singleton. The call path is enterChannel, then enterChannelByTemplate, which maps the template
 * to a channel type, then enterNewChannel. enterNewChannel leaves the previous room, pushes the
 * new room info, requests the template and shows a RoomFragment for game rooms or a
 * ChannelTransitionFragment when the type is unknown. A later ChannelTemplateEvent that marks a
 * game room swaps the transition page for the room. Key presses go to the RoomFragment.
 */
package com.netease.cclivetv.activity.channel;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.event.ExitChannelEvent;
import com.netease.cc.rx.BaseRxFragmentActivity;
import com.netease.cc.utils.EventBusUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.channel.roomdata.ChannelDataController;
import com.netease.cclivetv.activity.channel.roomdata.RoomEnterExitManager;
import com.netease.cclivetv.activity.channel.roomdata.enterroom.ChannelTemplateEvent;
import com.netease.cclivetv.constants.ChannelConstants;
import com.netease.cclivetv.voice.VoiceEngineManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直播间容器
 * 直播间入口
 *
 *  @see {@link RoomFragment}
 *  @see {@link ChannelTransitionFragment}
 */
public class ChannelActivity extends BaseRxFragmentActivity {
    // 主播身份标识
    public int anchorCcId;
    //主播uid
    public int anchorUid;

    /**
     * videoTitle and virtualCid are read only from intents and never written to instance state, so
     * after a restore they keep their defaults.
     */
    private String videoTitle;
    private int virtualCid;


    /**
     * Raw start_time extra, passed to ChannelDataController as its extra parameter; after a
     * restore from saved state it stays null.
     */
    private String startTime;

    /**
     * Last RoomFragment this instance created; getRoomFragment falls back to a tag lookup when
     * this is null.
     */
    private RoomFragment roomFragment;

    /**
     * Template type last passed to enterChannel, written by onSaveInstanceState so a recreated
     * activity enters with the same template.
     */
    private int channelTemplateType;


    /**
     * Records the template for saving, then enters as a normal join rather than a TCP reconnect.
     */
    private void enterChannel(int roomId, int channelId, int channelTemplateType) {
        this.channelTemplateType = channelTemplateType;
        enterChannelByTemplate(roomId, channelId, channelTemplateType, false);
    }
    /**
     * 切换直播间入口
     *
     * @param roomId                房间号
     * @param channelId             频道号
     * @param channelTemplateType   ChannelTemplateType类型
     * @param channelType           选择创建的直播间类型
     * @param fromTcpReconnect      来自于tcp重连
     */
    private void enterNewChannel(final int roomId,
                                 final int channelId,
                                 final int channelTemplateType,
                                 final ChannelConstants.ChannelType channelType,
                                 final boolean fromTcpReconnect) {
        Log.c("CHANNEL", "enterNewChannel, roomd" + roomId + " channel " + channelId + " template " +
                channelTemplateType + " type " + channelType + " JoinType " + getJoinType(), true);
        // 避免roomId = 0 , channelID = 0的回调
        if (roomId == 0 && channelId == 0) {
            // With both ids zero nothing happens: the old room is not exited and no fragment
            // changes. If only one id is zero, the entry still proceeds.
            return;
        }
        // 退出上一个房间
        RoomEnterExitManager.getInstance().exitRoom(false);
        //设置一些进入直播间 所需参数
        ChannelDataController.getInstance().setRoomInfo(roomId, channelId, channelTemplateType,
                virtualCid, channelType,
                getJoinType(), getJoinWords());
        // 扩展参数
        ChannelDataController.getInstance().setExtraParam(this.startTime);

        ChannelDataController.getInstance().setTitle(this.videoTitle);

        // The template is requested before any fragment is shown. For an UNKNOWN type only the
        // transition page appears now, and the ChannelTemplateEvent handler swaps in the room once
        // the controller reports a game room.
        ChannelDataController.getInstance().requestChannelTemplate();


        runWhenActivityAlive(channelType, new Runnable() {
            @Override
            public void run() {
                Log.c("CHANNEL", "enterNewChannel, roomId = " + roomId + ", channelId = " +
                        channelId + ", template = " + channelTemplateType + ", channelType = "
                        + channelType + ", fromTcpReconnect = " + fromTcpReconnect);
                // GAME shows the room at once and UNKNOWN shows the transition page; any other
                // type leaves the container unchanged.
                switch (channelType) {
                    case GAME:
                        enterGameFragment(fromTcpReconnect);
                        break;

                    case UNKNOWN:
                        showTransitionFragment();
                        break;


                    default:
                        break;
                }
            }
        });
    }

    /**
     * 切换直播间入口
     *
     * @param roomId                房间号
     * @param channelId             频道号
     * @param channelTemplateType   ChannelTemplateType类型
     * @param fromTcpReconnect      来自于tcp重连
     */
    private void enterChannelByTemplate(int roomId, int channelId, int channelTemplateType,
                                        boolean fromTcpReconnect) {
        // The fragment choice depends only on the template number; roomId and channelId play no
        // part in it.
        ChannelConstants.ChannelType type = ChannelDataController.toChannelType(channelTemplateType);
        enterNewChannel(roomId,channelId,channelTemplateType,type,fromTcpReconnect);
    }


    /**
     * Runs the task at once on the calling thread; channelType is not consulted.
     */
    private void runWhenActivityAlive(ChannelConstants.ChannelType channelType, Runnable task) {
        task.run();
    }

    private void enterGameFragment(boolean fromTcpReconnect) {
        Log.c("CHANNEL", "enterGameFragment ", true);
        // A new RoomFragment is made on every call and bound to RoomEnterExitManager before it is
        // attached.
        roomFragment = new RoomFragment();
        RoomEnterExitManager.getInstance().bindFragment(roomFragment);
        Log.c("CHANNEL", "GameRoomFragment enterGameFragment " + roomFragment, true);

        // RoomFragment.onCreate reads anchorCCid and anchorUid from these arguments; it defaults
        // anchorUid to -1, but this method always puts it.
        Bundle bundle = new Bundle();
        bundle.putInt("anchorCCid", anchorCcId);
        bundle.putString("videoTitle", videoTitle);
        bundle.putBoolean("from_tcp_reconnect", fromTcpReconnect);
        bundle.putInt("anchorUid",anchorUid);
        roomFragment.setArguments(bundle);

        // 将直播间容器的 roomFragment替换新的Fragment
        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        // The class-name tag lets getRoomFragment find the fragment again. commitNow applies the
        // change synchronously, so the fragment is in place when this returns, even after state
        // was saved.
        tran.replace(R.id.layout_room_root, roomFragment,
                RoomFragment.class.getSimpleName());
        tran.commitNowAllowingStateLoss();
    }
    /**
     * 直播间跳转文案
     * @return
     */
    private String getJoinWords() {
        // A join_words extra that StringUtils.isValid rejects becomes an empty string.
        String joinWords = getIntent().getStringExtra("join_words");
        if (!StringUtils.isValid(joinWords)) {
            return "";
        }
        return joinWords;
    }

    /**
     * 直播间跳转类型
     *
     * @return
     */
    private String getJoinType() {
        // Falls back to "join" when the jointype extra is missing or rejected by
        // StringUtils.isValid.
        String joinType = getIntent().getStringExtra("jointype");
        if (!StringUtils.isValid(joinType)) {
            joinType = "join";
        }
        return joinType;
    }

    /**
     * Uses the room's container, so it replaces any RoomFragment shown; unlike enterGameFragment,
     * this commit is applied later, not at once.
     */
    public void showTransitionFragment() {
        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new ChannelTransitionFragment();
        tran.replace(R.id.layout_room_root, fragment,
                ChannelTransitionFragment.class.getSimpleName());
        tran.commitAllowingStateLoss();
    }
    public void finishChannel() {
        Log.c("CHANNEL", "channel activity finishChannel " + this, true);
        finish();
    }

    public RoomFragment getRoomFragment() {
        // After recreation the field starts null while the fragment manager may still hold the
        // tagged RoomFragment, which this lookup recovers. The result is null when neither exists.
        if(roomFragment == null)
        {
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentByTag(RoomFragment.class.getSimpleName());
            if(fragment instanceof RoomFragment)
            {
                return (RoomFragment)fragment;
            }
        }
        return roomFragment;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.c("CHANNEL", "channel activity onCreate " + this, true);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_channel);
        // Paired with the unregister in onDestroy, so both event handlers below stay active for
        // the activity's whole lifetime.
        EventBusUtils.register(this);
        int roomId;
        int channelId;
        int channelTemplateType;

        // 从保存的状态恢复
        if (savedInstanceState != null) {
            roomId = savedInstanceState.getInt("roomid");
            channelId = savedInstanceState.getInt("channelid");
            // Saved state gives back only room id, channel id, template and anchor CC id; title,
            // virtual cid, uid and start time are not restored.
            channelTemplateType = savedInstanceState.getInt("channelTemplateType", 0);

            anchorCcId = savedInstanceState.getInt("anchorCCid");
            Log.c("CHANNEL", "ChannelActivity, onCreate from savedInstanceState, channelId = " + channelId + ", roomId = " + roomId);
        }
        // 从intent读取参数
        else {
            Intent intent = getIntent();
            roomId = intent.getIntExtra("roomid", 0);
            channelId = intent.getIntExtra("channelid", 0);
            channelTemplateType = intent.getIntExtra("channelTemplateType", 0);
            anchorCcId = intent.getIntExtra("anchorCCid", 0);
            videoTitle = intent.getStringExtra("videoTitle");
            virtualCid = intent.getIntExtra("virtual_cid", 0);
            Log.c("CHANNEL", "ChannelActivity, onCreate from intent, channelId = " + channelId +
                    ", roomId = " + roomId);


            // -1 marks an absent game_type and leaves the stored game type unchanged.
            int gameType = intent.getIntExtra("game_type", -1);
            if (gameType != -1) {
                Log.c("CHANNEL", "ChannelActivity init gameType:" + gameType, true);
                ChannelDataController.getInstance().getCcidStore().setGameType(gameType);
            }

            anchorUid = intent.getIntExtra("anchorUid", 0);
            // anchorUid is stored even when the extra is absent, in which case 0 is stored.
            ChannelDataController.getInstance().getCcidStore().setAnchorUid(anchorUid);
            // The controller still holds the previous room's ids here, because setRoomInfo for the
            // new room runs later in enterNewChannel; this comparison depends on that order.
            int oldChannelId = ChannelDataController.getInstance().getChannelId();
            int oldRoomId = ChannelDataController.getInstance().getRoomId();
            // 房间变化时退出当前语音
            if (oldRoomId != 0 && oldChannelId != 0 && (oldRoomId != roomId
                    || oldChannelId != channelId)) {
                VoiceEngineManager.getInstance(AppContext.getInstance())
                        .logoutSession(true);
            }

            //需要在控制层设置标题
            ChannelDataController.getInstance().setTitle(videoTitle);

            startTime = getIntent().getStringExtra("start_time");
            ChannelDataController.getInstance().setExtraParam(startTime);
        }
        // Example: an intent with roomid 10, channelid 20 and a template that maps to GAME leaves
        // the last room and shows a RoomFragment for 10/20.
        enterChannel(roomId, channelId, channelTemplateType);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Room and channel ids come from ChannelDataController, as the activity keeps no fields of
        // its own for them.
        outState.putInt("roomid", ChannelDataController.getInstance().getRoomId());
        outState.putInt("channelid", ChannelDataController.getInstance().getChannelId());
        outState.putInt("channelTemplateType", channelTemplateType);
        outState.putInt("anchorCCid", anchorCcId);
    }

    @Override
    protected void onDestroy() {
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    /**
     * 强制退出（连按返回、被踢、进房失败）后关闭直播间
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExitChannelEvent event) {
        // An ExitChannelEvent whose flag is false leaves the activity open.
        if (event.isKickOutChannelOrFinishChannel) {
            finishChannel();
        }
    }

    /**
     * 获取到模板后，游戏模板的房间由过渡页换成直播间
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChannelTemplateEvent event) {
        // Checks what the container shows now, so a template event that arrives while a
        // RoomFragment is already in place does not add a second one.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.layout_room_root);
        if (ChannelDataController.getInstance().isGameRoom() && !(current instanceof RoomFragment)) {
            enterGameFragment(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Whenever a room fragment exists, its result is returned as-is and super.onKeyDown is
        // never called, so the activity's default key handling is bypassed.
        RoomFragment fragment = getRoomFragment();
        if (fragment != null) {
            return fragment.dispatchKeyEvent(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int roomId;
        int channelId;
        int channelTemplateType;

        // Extras use the same keys and defaults as onCreate, and they overwrite the anchor, title,
        // start time and game type before any room comparison.
        roomId = intent.getIntExtra("roomid", 0);
        channelId = intent.getIntExtra("channelid", 0);
        channelTemplateType = intent.getIntExtra("channelTemplateType", 0);
        anchorCcId = intent.getIntExtra("anchorCCid", 0);
        videoTitle = intent.getStringExtra("videoTitle");
        virtualCid = intent.getIntExtra("virtual_cid", 0);
        Log.c("CHANNEL", "ChannelActivity, onNewIntent, channelId = " + channelId +
                ", roomId = " + roomId, true);

        startTime = intent.getStringExtra("start_time");
        ChannelDataController.getInstance().setExtraParam(startTime);
        int gameType = intent.getIntExtra("game_type", -1);
        if (gameType != -1) {
            Log.c("CHANNEL", "ChannelActivity init gameType:" + gameType, true);
            ChannelDataController.getInstance().getCcidStore().setGameType(gameType);
        }

        anchorUid = intent.getIntExtra("anchorUid", 0);
        ChannelDataController.getInstance().getCcidStore().setAnchorUid(anchorUid);


        int oldChannelId = ChannelDataController.getInstance().getChannelId();
        int oldRoomId = ChannelDataController.getInstance().getRoomId();
        // The new intent's room is entered only when the controller already holds nonzero room and
        // channel ids. The same room is entered again too, with voice logout and the title update
        // only when the ids differ.
        if (oldRoomId != 0 && oldChannelId != 0) {
            if (oldRoomId != roomId || oldChannelId != channelId) {
                // 房间变化退出当前语音
                VoiceEngineManager.getInstance(AppContext.getInstance()).logoutSession(true);

                //需要在控制层设置标题
                ChannelDataController.getInstance().setTitle(videoTitle);
            }
            // Since Android 10 a resumed activity takes a new intent without being paused first:
            // the previous room is still left as from a hidden activity, not by closing this one.
            boolean visible = AppContext.isChannelActivityVisible();
            // Visibility is cleared only around enterChannel and then set back to its earlier
            // value.
            AppContext.setChannelActivityVisible(false);
            enterChannel(roomId, channelId, channelTemplateType);
            AppContext.setChannelActivityVisible(visible);
        }
    }
}
