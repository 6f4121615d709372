/*
 * Collects a url, params, headers and an optional file, and build turns them into an HttpCall;
 * PostFormBuilder replaces the query with a form body. Each build makes a new HttpCall from the
 * current state.
 */
package com.netease.cc.common.okhttp.request;

import com.netease.cc.common.okhttp.call.HttpCall;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds a GET with the params in the query, or, once a file is set, a PUT of that file.
 */
public class RequestBuilder {
    protected String url;
    /**
     * Insertion-ordered, so query parameters appear in the order they were first added; setting a
     * key again replaces its value but keeps its position.
     */
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final Headers.Builder headers = new Headers.Builder();
    private File file;
    private MediaType mediaType;

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder param(String key, Object value) {
        // Values pass through String.valueOf, so a null value is sent as the text null.
        params.put(key, String.valueOf(value));
        return this;
    }

    public RequestBuilder addParam(String key, Object value) {
        return param(key, value);
    }

    /**
     * set replaces any earlier value of that header name, while addHeader keeps both values.
     */
    public RequestBuilder header(String name, String value) {
        headers.set(name, value);
        return this;
    }

    public RequestBuilder addHeader(String name, String value) {
        headers.add(name, value);
        return this;
    }

    public RequestBuilder file(File file) {
        this.file = file;
        return this;
    }

    public RequestBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public HttpCall build() {
        Request.Builder builder = new Request.Builder().headers(headers.build());
        if (file != null) {
            // The params are not sent with a PUT, and the url is taken as given.
            builder.url(url).put(RequestBody.create(mediaType, file));
        } else {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                query.addQueryParameter(param.getKey(), param.getValue());
            }
            builder.url(query.build());
        }
        return new HttpCall(builder.build());
    }
}
