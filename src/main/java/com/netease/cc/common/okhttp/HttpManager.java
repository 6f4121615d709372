/*
 * Builds the shared client lazily on first use; every HttpCall gets its client here, either using
 * it directly or deriving a copy with custom timeouts.
 */
package com.netease.cc.common.okhttp;

import com.netease.cc.common.okhttp.request.RequestBuilder;
import com.netease.cc.common.okhttp.utils.CacheControlInterceptor;
import com.netease.cc.common.okhttp.utils.UserAgentInterceptor;
import com.netease.cclivetv.AppContext;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient every call goes through.
 */
public class HttpManager {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        // Synchronized, so concurrent first callers still build a single client. The user-agent
        // interceptor runs before the cache-control one, in the order they are added.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(new UserAgentInterceptor(AppContext.getInstance()))
                    .addInterceptor(new CacheControlInterceptor())
                    .build();
        }
        return client;
    }

    public static RequestBuilder getRequestBuilder() {
        return new RequestBuilder();
    }
}
