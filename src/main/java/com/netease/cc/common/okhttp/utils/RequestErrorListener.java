/*
 * Callback for a failed request, receiving its status, name, tag, URL and the exception raised.
 */
package com.netease.cc.common.okhttp.utils;

public interface RequestErrorListener {

    void onError(int status, String requestName, String tag, String url, Exception e);

}
