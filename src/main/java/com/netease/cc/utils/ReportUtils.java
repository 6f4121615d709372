/*
 * Sends diagnostic events to the error-report endpoint. Each report method turns its arguments
 * into "key=value" strings and calls sendReport with an event id. sendReport puts shared fields in
 * front (user session, time, app version, device id, device, OS, account, network type, TCP
 * server), joins everything with ",," into one "info" form field, and posts it asynchronously.
 * Nothing is sent, and nothing is queued, when the network is unavailable.
 */
package com.netease.cc.utils;

import android.content.Context;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpUtils;
import com.netease.cc.common.okhttp.builder.PostFormBuilder;
import com.netease.cc.common.okhttp.callback.StringCallback;
import com.netease.cc.tcp.TcpClient;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.constants.ApiUrls;
import com.netease.cclivetv.prefs.AdAccount;
import com.netease.cclivetv.prefs.UserSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportUtils {

    private static final String TAG_REPORT_DEBUG = "TAG_REPORT_DEBUG";

    /**
     * SimpleDateFormat keeps mutable state, so formatTime synchronizes every use of this one
     * shared instance.
     */
    private static SimpleDateFormat timeFormat = DateUtils.getDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

    /**
     * Keeps the low 16 bits, so a negative or oversized id prints as 0..65535. For example, -1
     * becomes 65535 and 70000 becomes 4464.
     */
    private static int toUnsignedShort(int i) {
        return i & 0xFFFF;
    }

    public static synchronized String formatTime(Date date) {
        return timeFormat.format(date);
    }

    public static void reportVideoInfoTcpTimeout(Context context, int rid, int cid) {
        List<String> content = new ArrayList<>();
        content.add("rid=" + rid);
        content.add("cid=" + cid);
        // Each report method only builds fields; checking the network and sending are left to
        // sendReport.
        sendReport(context, "video_info_tcp_timeout", content);
    }

    public static void reportLiveFailed(Context context, int rid, int cid, String anchorCcid, int errorCode, boolean isRoomVideo) {
        List<String> content = new ArrayList<>();
        content.add("rid=" + rid);
        content.add("cid=" + cid);
        content.add("anchor_ccid=" + anchorCcid);
        content.add("error_code=" + errorCode);
        content.add("desc=" + (isRoomVideo ? "is room video" : "is preview video"));
        sendReport(context, "live_failed", content);
    }

    public static void reportClientCrash1(Context context, String crashTime) {
        List<String> content = new ArrayList<>();
        content.add("crash_time=" + crashTime);
        sendReport(context, "client_crash_1", content);
    }

    public static void reportTcpTimeout(Context context, int sid, int cid, String tcpIp, int tcpPort) {
        List<String> content = new ArrayList<>();
        content.add("sid=" + ReportUtils.toUnsignedShort(sid));
        content.add("cid=" + ReportUtils.toUnsignedShort(cid));
        content.add("tcp_ip=" + tcpIp);
        content.add("tcp_port=" + tcpPort);
        sendReport(context, "tcp_timeout", content);
    }

    public static void reportCrash(Context context, String msg, int sid, int cid, int errCode, String tcpIp, int tcpPort, String desc) {
        List<String> content = new ArrayList<>();
        content.add("sid=" + ReportUtils.toUnsignedShort(sid));
        content.add("cid=" + ReportUtils.toUnsignedShort(cid));
        content.add("tcp_ip=" + tcpIp);
        content.add("tcp_port=" + tcpPort);
        content.add("composite=" + errCode);
        content.add("stack_trace=" + desc);
        content.add("avail_memory=" + MemoryUtils.getAvailableMemory(context));
        sendReport(context, msg, content);
    }

    public static void reportBeginConnectHost(Context context, String host, int port, int errorCode, String desc) {
        List<String> content = new ArrayList<>();
        content.add("host=" + host);
        content.add("port=" + port);
        content.add("error_code=" + errorCode);
        content.add("desc=" + desc);
        sendReport(context, "begin_connect_host", content);
    }

    public static void reportHttpFailed(Context context, String url, int rc, String reason) {
        List<String> content = new ArrayList<>();
        content.add("url=" + url);
        content.add("rc=" + rc);

        // reason is left out entirely when StringUtils.isValid rejects it, instead of sending
        // "reason=null".
        if (StringUtils.isValid(reason)) {
            content.add("reason=" + reason);
        }
        Log.info(TAG_REPORT_DEBUG, url + ">>" + rc + ">>" + reason, false);
        sendReport(context, "http_failed", content);
    }

    public static void reportConnectHostFailed(Context context, String host, int port, String reason, boolean connectState) {
        List<String> content = new ArrayList<>();
        content.add("host=" + host);
        content.add("port=" + port);
        content.add("reason=" + reason);
        content.add("connect_state=" + connectState);
        sendReport(context, "connect_host_failed", content);
    }

    public static void reportUploadDebugFailed(Context context, String rc, long size) {
        List<String> content = new ArrayList<>();
        content.add("rc=" + rc);
        // A size of zero or less is left out.
        if (size > 0) {
            content.add("size=" + size);
        }
        sendReport(context, "upload_debug_failed", content);
    }

    public static void reportEnterRoomFailed(Context context, String rid, String cid) {
        List<String> content = new ArrayList<>();
        content.add("rid=" + rid);
        content.add("cid=" + cid);
        sendReport(context, "enter_room_failed", content);
    }

    public static void reportBeginJoinRoom(Context context, final String type, final String rid, final String cid) {
        List<String> content = new ArrayList<>();
        content.add("type=" + type);
        content.add("rid=" + rid);
        content.add("cid=" + cid);
        sendReport(context, "begin_join_room", content);
    }

    public static void reportAudioFailed(Context context, final String anchorCcid, final String audioStreamId, final String type, final int errorCode) {
        List<String> content = new ArrayList<>();
        content.add("anchorCcid=" + anchorCcid);
        content.add("audio_stream_id=" + audioStreamId);
        content.add("type=" + type);
        content.add("error_code=" + errorCode);
        sendReport(context, "audio_failed", content);
    }

    public static void reportJoinRoomResult(Context context, final String type, final String rc, final String rid, final String cid) {
        List<String> content = new ArrayList<>();
        content.add("type=" + type);
        content.add("rc=" + rc);
        content.add("rid=" + rid);
        content.add("cid=" + cid);
        sendReport(context, "join_room_res", content);
    }

    public static void reportEnterRoomFailedWithReason(Context context, final String type, final String rid, final String cid, final String reason, final String joinRspRc) {
        List<String> content = new ArrayList<>();
        content.add("type=" + type);
        content.add("rid=" + rid);
        content.add("cid=" + cid);
        content.add("reason=" + reason);
        content.add("tcp_rc=" + joinRspRc);
        // Uses the same event id as reportEnterRoomFailed, with added type, reason and tcp_rc
        // fields.
        sendReport(context, "enter_room_failed", content);
    }

    public static void sendReport(final Context context, final String msg, final List<String> content) {
        Log.info(TAG_REPORT_DEBUG, "begin sendReport id: " + msg + " " + StringUtils.join(content, ",,"), true);
        // Returns before building anything, so an offline report is dropped, not stored for later.
        if (!NetWorkUtil.isNetworkAvailable(context)) {
            Log.notice(TAG_REPORT_DEBUG, "sendReport fail, because net dis connect ", true);
            return;
        }


        List<String> requests = new ArrayList<>();
        requests.add("id=" + msg);
        requests.add("uid=" + UserSettings.getUserSessionId());
        requests.add("time=" + formatTime(new Date()));
        requests.add("src=androidtv");
        requests.add("version=" + DeviceUtils.getAppVersionName(context));
        // Uses the "5"-prefixed stored UUID rather than the hardware or advertising id from
        // getDeviceId.
        requests.add("deviceid=" + DeviceUtils.getDeviceIdPrefixed5());
        requests.add("device_type=" + DeviceUtils.getDeviceName());
        requests.add("sys_version=" + DeviceUtils.getOsVersion());
        requests.add("urs=" + AdAccount.getAdAccount());
        requests.add("network=" + NetWorkUtil.getNetworkType(context));
        requests.add("tcp_server_name=" + TcpClient.getInstance(context).getServerAddress());//当前连接的tcpserver
        // A null content list still sends the shared fields under the event id.
        if (content != null) {
            requests.addAll(content);
        }

        Log.info(TAG_REPORT_DEBUG, "sendReport info: " + StringUtils.join(requests, ",,"), true);

        Map<String, String> params = new HashMap<>();
        // ",," separates the fields, so a value that contains ",," would split into extra fields
        // on the receiving side.
        params.put("info", StringUtils.join(requests, ",,"));
        params.put("app", "cc_tv");
        ((PostFormBuilder) HttpUtils.post().url(ApiUrls.errorReportUrl)).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Exception e, int id) {
                // Failures are only logged; no retry happens.
                Log.info(TAG_REPORT_DEBUG, "sendReport onError", e, false);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.info(TAG_REPORT_DEBUG, "sendReport onResponse  " + response, true);
            }
        });

    }


    public static void reportFileError(String reason, String desc) {
        List<String> content = new ArrayList<>();
        if (StringUtils.isValid(reason)) {
            content.add("reason=" + reason);
        }
        if (StringUtils.isValid(desc)) {
            content.add("desc=" + desc);
        }
        // Takes no Context and uses the application context instead.
        sendReport(AppContext.getInstance(), "file_error", content);
    }

    public static void reportClientCrash2(Context context, String crashTime) {
        List<String> content = new ArrayList<>();
        content.add("crash_time=" + crashTime);
        sendReport(context, "client_crash_2", content);
    }

    public static void reportConnectHostSuccess(Context context, final String host, final int port, final int errorCode, final String desc) {
        List<String> content = new ArrayList<>();
        content.add("host=" + host);
        content.add("port=" + port);
        content.add("error_code=" + errorCode);
        content.add("desc=" + desc);
        sendReport(context, "connect_host_success", content);
    }

    public static void reportLoginFailed(Context context, String urs, int rc, String reason) {
        List<String> content = new ArrayList<>();
        content.add("login_urs=" + urs);
        content.add("rc=" + rc);
        content.add("reason=" + reason);
        content.add("login_type=QrCodeAuth");
        sendReport(context, "login_failed", content);
    }

    public static void reportAppLaunch(Context context, String releaseChannel) {
        List<String> content = new ArrayList<>();
        content.add("release_channel=" + releaseChannel);
        sendReport(context, "app_launch", content);
    }

    public static void reportLoginBegin(Context context, String ip) {
        List<String> content = new ArrayList<>();
        content.add("ip=" + ip);
        content.add("login_type=QrCodeAuth");
        sendReport(context, "login_begin", content);
    }

    public static void reportLoginOk(Context context, String ip) {
        List<String> content = new ArrayList<>();
        content.add("ip=" + ip);
        content.add("login_type=QrCodeAuth");
        sendReport(context, "login_ok", content);
    }

}
