package com.netease.cc.tcp;

import android.content.Context;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.utils.ReportUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the reply alarms of TCP requests: a reply cancels its alarm, and an alarm that fires
 * first turns the request into a TcpTimeoutEvent.
 */
public class TcpMessageStats {

    /**
     * Called for every inbound packet: its sid/cid is the key its request's alarm was armed under.
     */
    public static void record(short sid, short cid, Context context) {
        ReconnectAlarmScheduler.cancelReconnect(context, sid, cid);
    }

    public static void cancelTimeout(int sid, int cid, Context context) {
        ReconnectAlarmScheduler.cancelReconnect(context, sid, cid);
    }

    public static void recordMessage(Context context, int sid, int cid, String host, int port, JsonData data) {
        ReportUtils.reportTcpTimeout(context, sid, cid, host, port);
        EventBus.getDefault().post(new TcpTimeoutEvent(sid, cid));
    }
}
