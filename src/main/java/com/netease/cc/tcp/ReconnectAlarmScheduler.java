/*
 * Arms and cancels one-shot wall-clock alarms that broadcast a re-connect intent when a TCP
 * request gets no reply in time. The service and command ids choose the PendingIntent request
 * code. The intent carries both ids, the request code and the request data as extras. Scheduling
 * stores the intent in a map under "sid_cid". Cancelling rebuilds an equivalent intent instead of
 * reading the map, then removes that entry.
 */
package com.netease.cc.tcp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TCPConstants;
import com.netease.cc.utils.StringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReconnectAlarmScheduler {

    /**
     * Latest intent per "sid_cid" key; scheduling happens both on the TcpClient send executor and
     * on the thread that calls connect.
     */
    private final static Map<String, PendingIntent> pendingIntents = new ConcurrentHashMap<>();

    /**
     * 取消定时任务
     *
     * @param service 请求ID
     * @param request 命令ID
     */
    public static void cancelReconnect(Context context, int service, int request) {
        // The rebuilt intent has empty data, but PendingIntent matching ignores extras, so the
        // action and request code are enough to hit the scheduled alarm.
        PendingIntent pendingIntent = createIntent(context, service, request, null);
        String key = buildKey(service, request);
        if (cancelAlarm(context, pendingIntent, key)) {
            pendingIntents.remove(key);
        }
    }

    /**
     * 添加定时任务
     *
     * @param service  请求ID
     * @param request  命令ID
     * @param jsonData 数据
     */
    public static void scheduleReconnect(Context context, int service, int request, JsonData jsonData) {
        // The timeout comes from the default shared preferences under "tcpconnecttimeout", falling
        // back to TCPConstants.TCPTIMEOUT.
        final long tcpTimeout = PreferenceManager.
                getDefaultSharedPreferences(context).
                getLong("tcpconnecttimeout", TCPConstants.TCPTIMEOUT);

        final long triggerTime = System.currentTimeMillis() + tcpTimeout;
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createAndStoreIntent(context, service, request, jsonData);
        // RTC fires on wall-clock time without waking the device, and setting an alarm with an
        // equal PendingIntent replaces any alarm already set with it.
        alarmManager.set(AlarmManager.RTC, triggerTime, pendingIntent);
    }

    private static int buildRequestCode(int sid, int cid) {
        // 心跳、注册设备及无效的sid/cid共用请求码0
        if ((6144 == sid && 5 == cid)
                || (6144 == sid && 105 == cid)
                || ((-1) == sid || (-1) == cid)) {
            // The (0, 0) pair that TcpClient.connect uses also yields 0 from the shift below.
            // Connect, heartbeat and registration alarms therefore share code 0 and replace one
            // another.
            return 0;
        }
        // Each other pair gets its own code, the sid in the high half and the cid in the low one:
        // (6144, 3) gives 0x18000003.
        return (sid << 16) | (cid & 0xFFFF);
    }

    private static boolean cancelAlarm(Context context, PendingIntent pendingIntent, String key) {
        if (pendingIntent == null || !StringUtils.isValid(key)) {
            return false;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        return true;
    }

    private static PendingIntent createAndStoreIntent(Context context, int sid, int cid, JsonData jsonData) {
        PendingIntent pendingIntent = buildPendingIntent(context, sid, cid, jsonData);
        pendingIntents.put(buildKey(sid, cid), pendingIntent);
        return pendingIntent;
    }

    private static String buildKey(int sid, int cid) {
        return sid + "_" + cid;
    }

    private static PendingIntent createIntent(Context context, int sid, int cid, JsonData jsonData) {
        PendingIntent pendingIntent = buildPendingIntent(context, sid, cid, jsonData);
        return pendingIntent;
    }

    private static PendingIntent buildPendingIntent(Context context, int sid, int cid, JsonData jsonData) {
        Intent intent = new Intent("com.netease.cc.tcp.re-connect");
        int requestCode = buildRequestCode(sid, cid);
        intent.putExtra("param_requestCode", requestCode);
        intent.putExtra("param_sid", sid);
        intent.putExtra("param_cid", cid);
        intent.putExtra("param_data", jsonData == null ? "" : jsonData.toString());
        // FLAG_CANCEL_CURRENT cancels any earlier intent with the same action and request code
        // before this one is created, so the extras are always the fresh ones.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
