package com.netease.cc.common.tcp.helper;

import com.netease.cc.common.tcp.JsonData;

/**
 * Callbacks of one request or broadcast registered with TcpHelper.
 */
public abstract class TcpResponseHandler {

    public void onStart(String tag) {
    }

    public abstract void onResponse(String tag, short sid, short cid, JsonData data);

    public void onTimeout(String tag, short sid, short cid) {
    }
}
