package com.netease.cc.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.NetWorkUtil;
import com.netease.cclivetv.controller.server.TcpLinkController;

/**
 * Registered for connectivity changes. When a network comes back, the TCP link is checked and
 * reconnected if it dropped. The broadcast the system replays at registration is skipped, since it
 * reports no change.
 */
public class PhoneNetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast()) {
            return;
        }
        boolean connected = NetWorkUtil.isNetworkConnected(context);
        Log.info("PhoneNetworkReceiver", "network changed, connected=" + connected, true);
        if (connected) {
            TcpLinkController.getInstance().checkConnectState();
        }
    }
}
