package com.netease.cc.common.okhttp;

import com.netease.cc.common.okhttp.builder.PostFormBuilder;
import com.netease.cc.common.okhttp.call.HttpCall;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.common.okhttp.callback.StringCallback;
import com.netease.cc.common.okhttp.request.RequestBuilder;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static volatile boolean loginRequesting;

    public static RequestBuilder get() {
        return HttpManager.getRequestBuilder();
    }

    public static RequestBuilder post() {
        return new PostFormBuilder();
    }

    /** Set a file and a media type on it: the file is PUT as the body. */
    public static RequestBuilder upload() {
        return new RequestBuilder();
    }

    /** Runs a GET of url on the calling thread, which gets the answer too. */
    public static HttpCall get(String url, HttpCallback callback) {
        HttpCall call = get().url(url).build();
        call.execute(callback);
        return call;
    }

    /** POSTs content as a JSON body, with params in the query; the answer comes on the main thread. */
    public static void request(String url, Map<String, String> params, String content, StringCallback callback) {
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.addQueryParameter(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(query.build()).post(RequestBody.create(JSON, content)).build();
        new HttpCall(request).enqueue(callback);
    }

    public static void cancel(HttpCall call) {
        if (call != null) {
            call.cancel();
        }
    }

    /** Marks whether a login request is in flight. */
    public static void setLoginRequesting(boolean requesting) {
        loginRequesting = requesting;
    }
}
