/*
 * Stand-in for the crash-reporting SDK's report parameters.
 */
package com.netease.androidcrashhandler;

import java.util.HashMap;
import java.util.Map;

public class MyPostEntity {
    private final Map<String, String> params = new HashMap<>();

    public void setParam(String key, String value) {
        params.put(key, value);
    }
}
