/*
 * Sends fixed requests over the shared TcpClient. Each method builds a JsonData body and passes
 * two repeated pairs of short IDs and two flags to sendData. getInstance must run with a Context
 * first, because the statically kept context is what every request passes to
 * TcpClient.getInstance.
 */
package com.netease.cclivetv.channelrequest;

import android.annotation.SuppressLint;
import android.content.Context;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.tcp.TcpClient;

import org.json.JSONException;

@SuppressLint("ThrowablePrintLint")
public class ChannelRequester {

    private static final String TAG = "a";
    private static ChannelRequester instance;
    private static Context context;

    private ChannelRequester(Context ctx) {
        // The first getInstance call fixes this value; later calls with another Context do not
        // replace it because the instance already exists.
        context = ctx;
    }

    public static ChannelRequester getInstance(Context ctx) {
        if (instance == null) {
            instance = new ChannelRequester(ctx);
        }
        return instance;
    }

    /**
     * 频道发送语音聊天调用
     */
    public void requestVoiceTicket() {
        // 构造发送json数据消息体jsonData
        JsonData jsonData = JsonData.obtain();
        // Only the put can throw JSONException, so on failure nothing is sent and the error is
        // just logged.
        try {
            jsonData.mJsonData.put("nodetype", "audionode");
            TcpClient.getInstance(context).sendData((short) 0x212, (short) 0x7,
                    (short) 0x212, (short) 0x7, jsonData, true, true);
        } catch (JSONException jsonE) {
            Log.e("fetchChannelVoiceTicket", jsonE.getMessage(), false);
        }
    }

    public void requestFollow(int uid) {
        JsonData jsonData = JsonData.obtain();
        try {
            jsonData.mJsonData.put("follow_uid", uid);
            TcpClient.getInstance(context).sendData((short) 0x1800, (short) 0x3b,
                    (short) 0x1800, (short) 0x3b, jsonData, true, false);
        } catch (JSONException jsonE) {
            Log.e(TAG, jsonE.getMessage(), false);
        }
    }

    /**
     * The body is an empty JsonData and no JSON is built, so nothing here can throw JSONException.
     */
    public void sendHeartbeat() {
        TcpClient.getInstance(context).sendData((short) 0xa245, (short) 0x1,
                (short) 0xa245, (short) 0x1, JsonData.obtain(), false, false);
    }
}
