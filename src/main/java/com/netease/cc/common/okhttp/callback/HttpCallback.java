package com.netease.cc.common.okhttp.callback;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * Answers with the body parsed as a JSONObject. Subclasses override onResponse or onSuccess
 * (onResponse hands on to onSuccess), and onError or onFailure.
 */
public abstract class HttpCallback extends BaseCallback {

    /** The response last parsed, for its headers. */
    protected Response rawResponse;

    @Override
    public Object parseNetworkResponse(Response response, int code) throws Exception {
        rawResponse = response;
        return parseJsonResponse(response, code);
    }

    public JSONObject parseJsonResponse(Response response, int code) throws Exception {
        return new JSONObject(response.body().string());
    }

    @Override
    public final void onResponse(Object response, int code) {
        onResponse((JSONObject) response, code);
    }

    public void onResponse(JSONObject response, int code) {
        onSuccess(response, code);
    }

    public void onSuccess(JSONObject response, int code) {
    }
}
