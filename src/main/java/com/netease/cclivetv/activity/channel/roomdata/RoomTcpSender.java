/*
 * Static helpers that build JSON requests for room and channel actions and send them over the
 * app's TCP connection. Two send paths are used. TcpClient.sendData takes each short pair twice
 * plus two flags and no handler. TcpHelper.send takes a tag string and passes replies to the given
 * TcpResponseHandler. Each method fills a JsonData from JsonData.obtain(); if a JSONException is
 * thrown while filling it, the exception is caught and logged or printed and that request is not
 * sent.
 */
package com.netease.cclivetv.activity.channel.roomdata;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.tcp.TcpClient;
import com.netease.cc.utils.PasswordUtil;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomTcpSender {

    private final static String logTag = "c";

    public static void sendLeaveChannel() {
        // The obtained JsonData is sent with no fields added.
        TcpClient.getInstance(AppContext.getInstance()).sendData(
                (short) 536,
                (short) 7,
                (short) 536,
                (short) 7,
                JsonData.obtain(), true, true
        );
    }

    public static void sendExitRoom(int roomId) {
        // The room id is logged before the request is built.
        Log.info(logTag, "room tcp exit room" + roomId, true);

        JsonData json = JsonData.obtain();
        try {
            json.mJsonData.put("roomId", roomId);
            TcpClient.getInstance(AppContext.getInstance()).sendData(
                    (short) 512,
                    (short) 2,
                    (short) 512,
                    (short) 2,
                    json, false, true
            );
        } catch (JSONException e) {
            Log.e(logTag, e.getMessage(), true);
        }
    }

    /**
     * switch channel
     * @param topCid top category
     * @param subCid sub category
     */
    public static void sendChannelSwitch(int topCid, int subCid) {
        try {
            JsonData json = JsonData.obtain();
            json.mJsonData.put("topcid", topCid);
            json.mJsonData.put("subcid", subCid);
            TcpClient.getInstance(AppContext.getInstance()).sendData(
                    (short) 35,
                    (short) 1,
                    (short) 35,
                    (short) 1,
                    json, true, false
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * fetch speak list of the room
     *
     * @param roomId room id
     * @param channelId channel id
     * @param handler tcp data handler
     */
    public static void fetchSpeakList(int roomId, int channelId, TcpResponseHandler handler) {

        JsonData jsonData = JsonData.obtain();
        try {
            jsonData.mJsonData.put("roomId", roomId);
            jsonData.mJsonData.put("cid", channelId);
            // Replies reach handler under the tag MicQueueDataManager, the same tag
            // sendGetChannelTemplate uses.
            TcpHelper.getInstance().send("MicQueueDataManager", (short) 517,
                    (short) 17, jsonData, true, handler);

        } catch (JSONException e) {
            Log.e(logTag, "fetchSpeakList json error " + e, true);
        }
    }

    /**
     * 向服务器发送进房间请求
     *
     * @param roomId          房间ID
     */
    public static void sendEnterRoom(int roomId, int cid, String roomPwd, String channelPwd, String addInfo,
                                     int analysis_cid, String deeplinkExtras, TcpResponseHandler handler) {
        Log.info(logTag, "room tcp sendEnterRoom " + roomId + " " + cid, true);

        JsonData json = JsonData.obtain();
        try {
            json.mJsonData.put("roomId", roomId);
            json.mJsonData.put("cid", cid);
            // join_type is always sent, taken from addInfo. Each password is added, passed through
            // PasswordUtil.encode, only when StringUtils.isValid accepts it.
            json.mJsonData.put("join_type", addInfo);
            if (StringUtils.isValid(roomPwd)) {
                json.mJsonData.put("roomPwd", PasswordUtil.encode(roomPwd));
            }
            if (StringUtils.isValid(channelPwd)) {
                json.mJsonData.put("channelPwd", PasswordUtil.encode(channelPwd));
            }

            // extra_data always carries virtual_cid from analysis_cid, and client_info with
            // join_word is nested in it only for a valid deeplinkExtras. For example, roomId 100
            // and cid 5 with no passwords and no deeplink send roomId, cid, join_type and an
            // extra_data holding only virtual_cid.
            JsonData extraDataJson = JsonData.obtain();

            if (StringUtils.isValid(deeplinkExtras)) {
                JsonData clientInfoJson = JsonData.obtain();
                clientInfoJson.mJsonData.put("join_word", deeplinkExtras);
                extraDataJson.mJsonData.put("client_info", clientInfoJson.mJsonData);
            }
            extraDataJson.mJsonData.put("virtual_cid", analysis_cid);
            json.mJsonData.put("extra_data", extraDataJson.mJsonData);

            // passwords are left out of the log
            JSONObject logJson = new JSONObject(json.mJsonData.toString());
            logJson.remove("roomPwd");
            logJson.remove("channelPwd");
            Log.info(logTag, "room tcp sendEnterRoom " + logJson, true);
            TcpHelper.getInstance().send("TAG_ENTER_ROOM", (short) 512, (short) 1,
                    json, true, handler);
        } catch (JSONException e) {
            Log.e(logTag, e.getMessage(), false);
        }
    }

    public static void queryVideoLinkState(int channelId) {
        try {
            JsonData json = JsonData.obtain();
            json.mJsonData.put("cid", channelId);
            TcpClient.getInstance(AppContext.getInstance()).sendData(
                    (short) 538, (short) 1, (short) 538,
                    (short) 1, json, false, false
            );
        } catch (JSONException e) {
            // A JSON error here is logged through Log.info with the exception attached.
            Log.info(logTag, "queryCommonVideoLinkState json error", e, true);
        }
    }

    /**
     * fetch channel template
     *
     * @param roomId room id
     * @param channelId channel id
     * @param handler tcp data handler
     */
    public static void sendGetChannelTemplate(int roomId, int channelId, TcpResponseHandler handler) {

        JsonData json = JsonData.obtain();
        try {
            // These keys are spelled channelID and roomID, unlike the roomId and cid keys used by
            // the other requests.
            json.mJsonData.put("channelID", channelId);
            json.mJsonData.put("roomID", roomId);
            TcpHelper.getInstance().send("MicQueueDataManager", (short) 6144,
                    (short) 50, json, true, handler);
        } catch (JSONException e) {
            Log.e(logTag, e.getMessage(), true);
        }
    }

}
