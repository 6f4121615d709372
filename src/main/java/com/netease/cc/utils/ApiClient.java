/*
 * Static helpers that build form POST and GET calls through the shared HttpUtils builder and
 * either queue them or run them at once. executeRequest picks asynchronous or blocking mode from
 * the calling thread. postRequest blocks and allows one minute for each timeout. The client log
 * and debug report calls always queue. Fixed client fields such as os_type and app are added per
 * request.
 */
package com.netease.cc.utils;

import android.os.Looper;

import com.netease.cc.common.okhttp.HttpUtils;
import com.netease.cc.common.okhttp.builder.PostFormBuilder;
import com.netease.cc.common.okhttp.callback.BaseCallback;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.common.okhttp.call.HttpCall;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.constants.ApiUrls;
import com.netease.cclivetv.controller.uinfo.UserInfoManager;

import java.util.Map;

public class ApiClient {

    /**
     * 是否主线程
     */
    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 发送post请求，在主线程时异步发送，否则同步发送
     */
    public static HttpCall executeRequest(String url, Map<String, String> paramMap, final BaseCallback callback) {
        PostFormBuilder postFormBuilder = ((PostFormBuilder) HttpUtils.post().url(url))
                .params(paramMap);
        HttpCall call = postFormBuilder.build();
        // Queuing on the main thread keeps the UI thread from blocking; on any other thread the
        // call runs synchronously on that thread.
        if (isMainThread()) {
            call.enqueue(callback);
        } else {
            call.execute(callback);
        }
        return call;
    }

    /**
     * 发送post请求
     */
    public static void postRequest(String url, HttpCallback callback) {
        // An empty or null URL returns without ever invoking the callback.
        if (StringUtils.isEmptyOrNull(url)) {
            return;
        }

        // 1000 * 60 = 60000 ms, so read, connect and write each allow one minute, and execute runs
        // on the caller's thread.
        HttpCall httpCall = HttpUtils.post().url(url)
                .param("os_type", "android")
                .build().readTimeOut(1000 * 60).connTimeOut(1000 * 60).writeTimeOut(1000 * 60);
        httpCall.execute(callback);

    }

    public static HttpCall getRequest(String url, HttpCallback callback) {
        return HttpUtils.get(url, callback);
    }

    /**
     * 获取客户端日志上报地址S3
     */
    public static void postClientLog(HttpCallback callback) {
        // expire is sent as 6 * 3600 = 21600, and the request is queued with one-minute timeouts.
        HttpCall call = HttpUtils.post().url(ApiUrls.s3StoreInfoUrl)
                .param("product", "cc_tv")
                .param("service", "client_log")
                .param("expire", 6 * 3600)
                .build();
        call.readTimeOut(60 * 1000).connTimeOut(60 * 1000).writeTimeOut(60 * 1000).enqueue(callback);
    }

    /**
     * 上报调试信息
     */
    public static void reportDebugInfo(String debugInfo, boolean isCrash, HttpCallback callback) {
        HttpCall httpCall = HttpUtils.post().url(ApiUrls.debugReportUrl)
                .param("uid", UserInfoManager.getInstance().uid)
                .param("sn", DeviceUtils.getDeviceIdPrefixed5())
                .param("os_type", "android")
                .param("app", "cc_tv")
                .param("app_version", DeviceUtils.getAppVersionName(AppContext.getInstance()))
                .param("dev_type", DeviceUtils.getDeviceModel())
                .param("url", debugInfo)
                .param("type", (isCrash ? "crash" : "debug"))
                .build();
        httpCall.enqueue(callback);

    }
}
