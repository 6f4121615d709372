/*
 * Builds click-tracking records as key=value fields joined by double commas and posts them Base64
 * encoded. postClickEvent fills the template, room and sub fields with -2. postClickEventDetail
 * adds time, uid, client and current-room fields. postLog encodes the record and queues the
 * request. Missing values are written as -2.
 */
package com.netease.cc.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.cc.common.okhttp.HttpUtils;
import com.netease.cc.common.okhttp.callback.StringCallback;
import com.netease.cc.common.log.Log;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.activity.channel.roomdata.ChannelDataController;
import com.netease.cclivetv.prefs.UserSettings;

import java.text.SimpleDateFormat;

public class ClickEventCollector {


    /**
     * 拼接日志写入格式
     */
    private static String buildCommonParams(Context context) {
        // SimpleDateFormat is not thread-safe, so the single shared instance is locked while
        // formatting.
        synchronized (dateFormat) {
            // The time comes out in GMT+08 because the formatter was made by DateUtils.
            return "time=" + dateFormat.format(System.currentTimeMillis()) + ",,uid=" + getUid()
                    + ",,client_type=" + 1291 + ",,client_no=" + DeviceUtils.getDeviceIdPrefixed5() + ",,version=" + DeviceUtils.getAppVersionName(context);
        }
    }

    private static String getUid() {
        String uid = UserSettings.getUserSessionId();
        if (StringUtils.isEmptyOrNull(uid)) {
            // A missing session id is reported as -2.
            uid = String.valueOf(-2);
        }
        return uid;
    }


    static void postLog(String text) {
        try {
            if (!TextUtils.isEmpty(text)) {
                // The platform key is appended only to non-empty text.
                text = text + ",,platform_key=cc";

            }
            // NO_WRAP keeps the encoded UTF-8 bytes on one line, so the form value has no line
            // breaks. Any encoding or request-building error is caught below and only logged.
            final String data = Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
            HttpUtils.post().url("http://mobilelog.example/query")
                    .param("c", "CLICK")
                    .param("data", data)
                    .build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onError(Exception e, int i) {
                            Log.e("postClickEvent", "jdoe Click fail" + e.toString(), true);
                        }

                        @Override
                        public void onResponse(String response, int i) {
                            Log.info("postClickEvent", "jdoe Click success" + response, false);
                        }
                    });


        } catch (Exception e) {
            Log.exception("ClickEventCollector", e, true);
        }
    }

    public static void postClickEvent(String id, String text, String logFrom, String source) {
        postClickEventDetail(id, "-2", "-2", "-2", text, logFrom, source);
    }

    public static void postClickEventDetail(String id, String templateId, String room2Id, String subId,
                                            String text, String logFrom, String source) {
        String sourceStr = "log_from=" + logFrom + "_" + source;
        // E.g. id 7, text tap, logFrom home and source menu, with no room, give
        // id=7,,time=…,,uid=…,,client_type=…,,client_no=…,,version=…,,template1=-2,,room1_id=-2,,sub1_id=-2,,template2=-2,,room2_id=-2,,sub2_id=-2,,info=tap,,log_from=home_menu.
        String page = "id=" + id + ",," + ClickEventCollector.buildCommonParams(AppContext.getInstance()) + ",," + getRoomInfo()
                + ",,template2=" + templateId + ",,room2_id=" + room2Id
                + ",,sub2_id=" + subId + ",,info=" + text + ",," + sourceStr;
        postLog(page);
    }

    private static String getRoomInfo() {
        String templateId = "-2";
        String roomId = "-2";
        String subId = "-2";

        // The template id is read only when a room id is set. With room 0, template1 and room1_id
        // stay -2, while sub1_id still shows any nonzero channel id.
        if (ChannelDataController.getInstance().getRoomId() != 0) {
            roomId = String.valueOf(ChannelDataController.getInstance().getRoomId());
        }
        if (!"-2".equals(roomId)) {
            templateId = String.valueOf(ChannelDataController.getInstance().getTemplateId());
        }
        if (ChannelDataController.getInstance().getChannelId() != 0) {
            subId = String.valueOf(ChannelDataController.getInstance().getChannelId());
        }
        return "template1=" + templateId + ",,room1_id=" + roomId + ",,sub1_id=" + subId;
    }

    /**
     * Shared formatter created by DateUtils, so its time zone is GMT+08.
     */
    private final static SimpleDateFormat dateFormat = DateUtils.getDateFormat("yyyy-MM-dd HH:mm:ss");

}
