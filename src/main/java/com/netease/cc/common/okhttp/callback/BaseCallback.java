package com.netease.cc.common.okhttp.callback;

import okhttp3.Response;

/**
 * Answer of an HttpCall. parseNetworkResponse runs on the thread that read the response;
 * onResponse and onError run where the call answers (the main thread for enqueue, the caller's
 * thread for execute). The int is the HTTP status code, or -1 when no response came back.
 */
public abstract class BaseCallback {

    public abstract Object parseNetworkResponse(Response response, int code) throws Exception;

    public abstract void onResponse(Object response, int code);

    public void onError(Exception e, int code) {
        onFailure(e, code);
    }

    public void onFailure(Exception e, int code) {
    }
}
