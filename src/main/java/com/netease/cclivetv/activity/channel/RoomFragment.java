/*
 * Runs a live room inside ChannelActivity, with a ControllerManager that passes lifecycle, key,
 * network and room events to the room's controllers. Once the view exists, the controllers get it
 * and become visible, FollowManager registers, and the enter-channel request is sent. The reply,
 * handled as a ChannelTemplateResult on a background thread, becomes a handler message: what 0 for
 * success, 1 for failure. handleMessage2 acts on it on the thread that created the fragment.
 * exitRoom leaves the room and notifies controllers, and finishChannelActivity does that and then
 * closes the hosting ChannelActivity.
 */
package com.netease.cclivetv.activity.channel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.tcp.ConnectResultEvent;
import com.netease.cc.common.ui.ToastUtils;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.EventBusUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.channel.controllers.base.BaseController;
import com.netease.cclivetv.activity.channel.controllers.base.ControllerHost;
import com.netease.cclivetv.activity.channel.controllers.base.ControllerManager;
import com.netease.cclivetv.activity.channel.enterroom.EnterRoomBuilder;
import com.netease.cclivetv.activity.channel.follow.FollowManager;
import com.netease.cclivetv.activity.channel.roomdata.ChannelDataController;
import com.netease.cclivetv.activity.channel.roomdata.RoomEnterExitManager;
import com.netease.cclivetv.activity.channel.roomdata.enterroom.ChannelTemplateResult;
import com.netease.cclivetv.channelrequest.ChannelRequester;
import com.netease.cclivetv.voice.VoiceEngineManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主直播间入口
 * 继承AbstractRoomFragment
 *
 * 包含业务模块控制{@link ControllerManager}接口都在此维护
 * 包含Room层的事件注册
 *
 */
public class RoomFragment extends AbstractRoomFragment implements ControllerHost{

    /**
     * Anchor uid taken from the arguments, or -1 when the key is missing.
     */
    public int anchorUid;

    // 直播间内所有的控制模块
    private ControllerManager controller = new ControllerManager(this);

    // 按tag获取控制器
    public BaseController getControllerByTag(String tag) {
        return controller == null ? null : controller.getController(tag);
    }

    // 关联UI更新和业务逻辑之间的handler
    public Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Returning false lets the Handler also call its own handleMessage, which does nothing
            // because the Handler is not subclassed.
            RoomFragment.this.handleMessage2(msg);
            return false;
        }
    });

    // 退出房间并关闭直播间Activity
    @Override
    public void finishChannelActivity(boolean mExitChannel) {
        Log.c("CHANNEL", "finishChannelActivity mExitChannel " + mExitChannel + " roomtype " +
                (ChannelDataController.getInstance().isGameRoom() ? "Game Room" : "Entertaim Room"), true);
        // The room is exited before the activity is asked to finish, so controllers get
        // dispatchExitRoom while the activity still exists.
        exitRoom(mExitChannel);
        closeChannelActivity();
    }

    // 退出房间
    @Override
    public void exitRoom(boolean mExitChannel) {
        // mExitChannel decides only whether the voice session is also logged out; leaving the room
        // and notifying controllers happen either way.
        ChannelDataController.getInstance().leaveRoom();
        controller.dispatchExitRoom();
        if (mExitChannel) {
            VoiceEngineManager.getInstance(AppContext.getInstance()).logoutSession(true);
        }
    }

    // 处理按键事件
    public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        // 将按键事件分发给控制器
        controller.dispatchKeyEvent(keyCode, event);
        // Always returns false after dispatching, so ChannelActivity.onKeyDown reports every key
        // as unhandled, whatever the controllers did.
        return false;
    }
    // 关闭Channel的Activity
    private void closeChannelActivity() {
        Activity activity;
        // Prefers the attached activity and falls back to the app's current activity, so closing
        // works even after detachment; if neither is a ChannelActivity, nothing is closed.
        if (getActivity() != null && getActivity() instanceof ChannelActivity) {
            activity = getActivity();
        } else if (AppContext.getInstance().currentActivity instanceof ChannelActivity) {
            activity = AppContext.getInstance().currentActivity;
        } else {
            return;
        }
        ((ChannelActivity) activity).finishChannel();
    }

    // 处理进入房间失败
    private void handleEnterRoomError(Message msgEnterRoom) {
        String toastMsg;
        // arg1 carries the error code: -1001 is the timeout code sent from the
        // ChannelTemplateResult handler, 1 means the channel does not exist, and any other code
        // shows the reason text carried in obj.
        switch (msgEnterRoom.arg1) {
            case -1001:
                toastMsg = AppResHelper.getString2(R.string.tips_enter_room_timeout);
                break;
            case 1:
                toastMsg = AppResHelper.getString2(R.string.tips_channel_not_exist);
                break;
            default:
                toastMsg = msgEnterRoom.obj.toString();
                break;
        }

        // Without valid text no toast is shown, but the room is still exited.
        if (StringUtils.isValid(toastMsg)) {
            ToastUtils.showToastSafely(AppContext.getInstance(), toastMsg, Toast.LENGTH_SHORT);
        }
        RoomEnterExitManager.getInstance().exitRoom(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller.dispatchRestoreState(savedInstanceState);
        EventBusUtils.register(this);

        Bundle bundle = getArguments();
        // ChannelActivity.enterGameFragment always sets this bundle; the anchor CC id is stored
        // both as the current and the initial id.
        int anchorCCid = bundle.getInt("anchorCCid", 0);
        ChannelDataController.getInstance().getCcidStore().setCcid(anchorCCid);
        ChannelDataController.getInstance().getCcidStore().setInitAnchorCcId(anchorCCid);
        // Registered on the local broadcast manager and unregistered in onDestroy; only this one
        // action reaches the receiver.
        LocalBroadcastManager.getInstance(AppContext.getInstance()).registerReceiver(networkReceiver,
                new IntentFilter("com.netease.ccrecordlive.network.state.change"));
        anchorUid = bundle.getInt("anchorUid",-1);
        Log.c("CHANNEL","RoomFragment onCreate: initAnchorCCId="+anchorCCid,true);
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.netease.ccrecordlive.network.state.change")) {
                // -1 stands for a missing key_network_state extra and is still passed on to the
                // controllers.
                int netState = intent.getIntExtra("key_network_state", -1);
                handleNetworkState(netState);
            }
        }
    };
    /**
     * 网络状态变化
     * @param netState
     */
    private void handleNetworkState(int netState) {
        if (controller != null) {
            controller.dispatchNetworkStateChanged(netState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_room, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Controllers get the view and become visible before the enter request, so they are ready
        // when the result comes back; so does FollowManager, for the pushes that follow it.
        controller.dispatchViewCreated(view, savedInstanceState);
        controller.dispatchVisibleChanged(true);
        FollowManager.getInstance().register();
        ChannelDataController.getInstance().requestEnterChannel();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        controller.destroy();
        //注销广播
        LocalBroadcastManager.getInstance(AppContext.getInstance()).unregisterReceiver(networkReceiver);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        controller.dispatchDestroyView();
        // Event bus and FollowManager registrations end with the view, so room events stop once
        // the view is gone even though the fragment itself may live on.
        EventBusUtils.unregister(this);
        FollowManager.getInstance().unregister();
    }

    /**
     * Runs on a background thread, so results go through messageHandler rather than to controllers
     * directly; a timeout becomes a what-1 message with arg1 -1001 and no obj.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ChannelTemplateResult apiRet) {

        if (!apiRet.timeout) {
            onEnterRoomResult(apiRet.templateData);
        } else {
            Message msg = Message.obtain(messageHandler, 1, -1001, -1);
            msg.sendToTarget();
        }

    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ConnectResultEvent resultEvent) {
        // 连接结果为0时延迟重新进入当前直播间
        if (resultEvent.result == 0) {
            // Marks an enter as pending at once. After 1000 ms it relaunches the room in a new
            // task, using the ids, CC id, template and title that the controller holds at that
            // moment.
            ChannelDataController.getInstance().setEnterPending(true);
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new EnterRoomBuilder(getActivity())
                            .setRoomAndChannel(ChannelDataController.getInstance().getRoomId(), ChannelDataController.getInstance().getChannelId())
                            .setAnchorCcid(ChannelDataController.getInstance().getCcidStore().getCcid())
                            .setChannelTemplateType(ChannelDataController.getInstance().getTemplateId())
                            .setVideoTitle(ChannelDataController.getInstance().getTitle())
                            .setNewTask().launch();
                }
            }, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        controller.dispatchPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.dispatchResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        controller.dispatchStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        controller.dispatchStop();
    }

    /**
     * 进入房间发送成功后，tcp回应指令
     *
     * @param data
     */
    private void onEnterRoomResult(JsonData data) {
        // A missing result defaults to -1 and counts as failure; a missing reason yields an empty
        // string.
        int result = data.mJsonData.optInt("result", -1);
        String reason = data.mJsonData.optString("reason");
        Log.c("CHANNEL", "enterRoomCallbackMethod result:" + result, true);
        if (result == 0) {
            // On success the microphone is muted and a heartbeat sent before the controllers are
            // told of the entry.
            VoiceEngineManager.getInstance(AppContext.getInstance()).setMicMuted(true);
            ChannelRequester.getInstance(AppContext.getInstance()).sendHeartbeat();

            Message msgEnterRoom = Message.obtain(messageHandler, 0);
            msgEnterRoom.sendToTarget();
        } else {
            // Failure puts the result code in arg1 and the reason in obj, the layout that
            // handleEnterRoomError reads.
            Message msgEnterRoom = Message.obtain(messageHandler, 1, result, -1, reason);
            msgEnterRoom.sendToTarget();
        }
    }

    public void handleMessage2(Message msgMsg) {
        // Only what 0 and 1 are acted on; any other message is ignored.
        switch (msgMsg.what) {
            case 1:
                handleEnterRoomError(msgMsg);
                break;
            case 0:
                controller.dispatchEnterRoomSuccess();
                break;

            default:
                break;

        }
    }
}
