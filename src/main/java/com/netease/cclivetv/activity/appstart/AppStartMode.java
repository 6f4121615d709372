/*
 * Static holder for the launch type; getMode returns 0 until setMode runs.
 */
package com.netease.cclivetv.activity.appstart;

public class AppStartMode {
    private static int mode;

    public static int getMode() {
        return mode;
    }

    public static void setMode(int mode) {
        AppStartMode.mode = mode;
    }
}
