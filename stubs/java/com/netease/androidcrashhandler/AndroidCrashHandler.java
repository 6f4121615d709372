/*
 * Stand-in for the crash-reporting SDK's handler singleton: it only hands out the network helper.
 */
package com.netease.androidcrashhandler;

public class AndroidCrashHandler {
    private static final AndroidCrashHandler instance = new AndroidCrashHandler();

    private final MyNetworkUtils networkUtils = new MyNetworkUtils();

    public static AndroidCrashHandler getInstance() {
        return instance;
    }

    public MyNetworkUtils getNetworkUtils() {
        return networkUtils;
    }
}
