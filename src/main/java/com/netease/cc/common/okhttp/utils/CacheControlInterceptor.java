/*
 * Forces each outgoing OkHttp request onto the network unless the request already declares
 * no-cache. In that case it goes down the chain unchanged, and the no-cache flag is logged before
 * either path.
 */
package com.netease.cc.common.okhttp.utils;

import com.netease.cc.common.log.Log;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheControlInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        CacheControl requestCacheControl = request.cacheControl();
        boolean isNoCache = requestCacheControl.noCache();
        Log.c("CacheControl", "CacheControl  isNoCache: " + isNoCache, false);
        if (isNoCache) {
            return chain.proceed(request);
        }else{
            // Replacing the cache control with FORCE_NETWORK makes OkHttp skip any stored response
            // for requests that did not ask for no-cache themselves.
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();
        }
        return chain.proceed(request);
    }
}
