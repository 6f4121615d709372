/*
 * Stand-in for the crash-reporting SDK's report parameters: it accepts them and sends nothing.
 */
package com.netease.androidcrashhandler;

public class MyPostEntity {
    public void setParam(String key, String value) {
    }
}
