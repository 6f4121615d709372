package com.netease.cc.common.okhttp.callback;

import okhttp3.Response;

/**
 * Answers with the body as a string. Subclasses override onResponse or onSuccess (onResponse
 * hands on to onSuccess), and onError or onFailure.
 */
public abstract class StringCallback extends BaseCallback {

    @Override
    public Object parseNetworkResponse(Response response, int code) throws Exception {
        return response.body().string();
    }

    @Override
    public final void onResponse(Object response, int code) {
        onResponse((String) response, code);
    }

    public void onResponse(String response, int code) {
        onSuccess(response, code);
    }

    public void onSuccess(String response, int code) {
    }
}
