/*
 * Reuses the url, params and headers collected by RequestBuilder, but sends the params as a form
 * body instead of a query string.
 */
package com.netease.cc.common.okhttp.builder;

import com.netease.cc.common.okhttp.call.HttpCall;
import com.netease.cc.common.okhttp.request.RequestBuilder;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Builds a POST with the params as a url-encoded form body.
 */
public class PostFormBuilder extends RequestBuilder {

    public PostFormBuilder params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    @Override
    public HttpCall build() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        // The url is used as given, with no params appended to it, and a file set through file()
        // is ignored here.
        return new HttpCall(new Request.Builder().url(url).headers(headers.build()).post(form.build()).build());
    }
}
