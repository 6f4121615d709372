/*
 * Stand-in for the UMeng analytics SDK's event API (com.umeng.analytics.MobclickAgent). Nothing is
 * sent anywhere: the calls the app makes are accepted and dropped.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void setSessionContinueMillis(long millis) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
