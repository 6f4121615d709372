/*
 * Stand-in for the crash-reporting SDK's upload helper: it accepts the user info it is given and
 * sends nothing (the SDK's servers can't be reached here).
 */
package com.netease.androidcrashhandler;

public class MyNetworkUtils {
    private final MyPostEntity defaultPostEntity = new MyPostEntity();

    public MyPostEntity getDefaultPostEntity() {
        return defaultPostEntity;
    }

    public void postUserInfo(String uid, String username, String server) {
    }
}
