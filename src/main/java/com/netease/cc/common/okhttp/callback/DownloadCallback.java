package com.netease.cc.common.okhttp.callback;

import okhttp3.Response;

/**
 * Hands the raw response to parseResponse on the network thread (which writes it out), then
 * answers with what parseResponse returned.
 */
public abstract class DownloadCallback extends BaseCallback {

    public abstract Object parseResponse(Response response, int code) throws Exception;

    @Override
    public Object parseNetworkResponse(Response response, int code) throws Exception {
        return parseResponse(response, code);
    }
}
