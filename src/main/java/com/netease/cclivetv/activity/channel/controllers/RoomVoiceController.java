/*
 * Keeps the room's voice engine session supplied with tickets by listening to TCP broadcasts and
 * app events. onViewCreated registers on the event bus and for service 530 command 7 broadcasts
 * under TAG_VOICE_ENGINE, and onRoomViewDestroy undoes both. A ticket is requested after the room
 * is entered, on restart, after login or logout, and after a ticket timeout; a successful reply
 * passes its url and request data to VoiceEngineManager. voiceStopped is set in onStop and cleared
 * in onRoomViewStart, and it suppresses the timeout and login retries while the view is stopped.
 */
package com.netease.cclivetv.activity.channel.controllers;

import android.os.Bundle;
import android.view.View;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.event.ChangeChannelEvent;
import com.netease.cc.common.tcp.event.LoginSuccessEvent;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.tcp.TcpTimeoutEvent;
import com.netease.cc.utils.EventBusUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.activity.channel.controllers.base.BaseController;
import com.netease.cclivetv.channelrequest.ChannelRequester;
import com.netease.cclivetv.controller.login.event.LoginEvent;
import com.netease.cclivetv.voice.VoiceEngineManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RoomVoiceController extends BaseController {
    /**
     * True between onStop and the next onRoomViewStart.
     */
    private boolean voiceStopped = false;
    private TcpResponseHandler voiceResponseHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String tag, short service, short command, JsonData jsonData) {
            switch (command) {
                case 7:
                    if (jsonData == null) {
                        return;
                    }
                    Log.c("CCVoiceEngine", "rec voice ticket result: " + jsonData.toString(), true);
                    int result = jsonData.mJsonData.optInt("result");
                    // A non-zero result is only logged and otherwise ignored.
                    if (result == 0) {
                        // Any failure while reading url and req, such as a missing req object that
                        // leaves a null to call toString on, is caught and logged, not thrown.
                        try {
                            JSONObject data = jsonData.mJsonData.optJSONObject("data");
                            String url = data.optString("url");
                            String reqData = data.optJSONObject("req").toString();
                            VoiceEngineManager.getInstance(AppContext.getInstance()).requestAudioInfo(url, reqData);
                        } catch (Exception e) {
                            Log.d("CCVoiceEngine", "rec voice ticket error " + e, true);
                        }
                    }
                    break;
                // Command 20 triggers a fresh ticket request.
                case 20:
                    ChannelRequester.getInstance(AppContext.getInstance()).requestVoiceTicket();
                    break;
                default:
                    break;
            }
        }
    };

    private void registerVoiceReceiver() {
        // The tag must match the one passed to cancel in onRoomViewDestroy, or the handler stays
        // registered.
        TcpHelper.getInstance().recvBroadcast("TAG_VOICE_ENGINE", (short) 530, (short) 7, true, voiceResponseHandler);
    }

    @Override
    public void onRoomViewDestroy() {
        EventBusUtils.unregister(this);
        TcpHelper.getInstance().cancel("TAG_VOICE_ENGINE");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        EventBusUtils.register(this);
        registerVoiceReceiver();
    }

    @Override
    public void onRoomViewStart() {
        super.onRoomViewStart();
        Log.c("TAG_VOICE_ENGINE", "room view start, VoiceEngine start", true);
        // Re-requests only if onStop has run, since onStop logged the voice session out.
        if (voiceStopped) {
            ChannelRequester.getInstance(AppContext.getInstance()).requestVoiceTicket();
            voiceStopped = false;
        }
    }

    @Override
    public void onEnterRoomSuccess() {
        super.onEnterRoomSuccess();
        // The first ticket request is sent 1000 ms after the room is entered.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ChannelRequester.getInstance(AppContext.getInstance()).requestVoiceTicket();
            }
        }, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.c("TAG_VOICE_ENGINE", "room view stop, VoiceEngine stop", true);
        // Logs out with false here, while a channel change logs out with true.
        VoiceEngineManager.getInstance(AppContext.getInstance()).logoutSession(false);
        voiceStopped = true;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(TcpTimeoutEvent event) {
        // Only timeouts of the ticket request are retried, and only while the view is not stopped.
        if (event.service == 530 && event.command == 7) {
            if (!voiceStopped) {
                ChannelRequester.getInstance(AppContext.getInstance()).requestVoiceTicket();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ChangeChannelEvent event) {
        // Logs out on every channel change, whatever voiceStopped holds.
        VoiceEngineManager.getInstance(AppContext.getInstance()).logoutSession(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginSuccessEvent event) {
        if (!voiceStopped) {
            ChannelRequester.getInstance(AppContext.getInstance()).requestVoiceTicket();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        // After a logout a new ticket is requested, unless the view is stopped.
        if (event.type == LoginEvent.Type.LOGOUT &&
                !voiceStopped) {
            ChannelRequester.getInstance(AppContext.getInstance()).requestVoiceTicket();
        }
    }
}
