/*
 * Keeps danmaku display settings in their own "com.netease.cc.danmaku.config" file, opened through
 * AppConfig.getPrefs with the caller's Context. Setters write with apply(), and getters supply
 * fixed defaults: switch on, position 2, size 1, speed 1 and alpha 0. isDanmakuEnabled first
 * consults the CacheStore-backed "shield_all_danmu" value through AppConfig and only then looks at
 * the local switch.
 */
package com.netease.cclivetv.prefs;

import android.content.Context;

public class DanmakuConfig {
    public static void setDanmakuSwitch(Context context, boolean b) {
        AppConfig.getPrefs(context, "com.netease.cc.danmaku.config").edit().putBoolean("danmaku_switch", b).apply();
    }

    public static void setDanmakuPos(Context context, int pos) {
        AppConfig.getPrefs(context, "com.netease.cc.danmaku.config").edit().putInt("danmaku_pos", pos).apply();
    }

    public static void setDanmakuSize(Context context, int size) {
        AppConfig.getPrefs(context, "com.netease.cc.danmaku.config").edit().putInt("danmaku_size", size).apply();
    }

    public static void setDanmakuSpeed(Context context, int speed) {
        AppConfig.getPrefs(context, "com.netease.cc.danmaku.config").edit().putInt("danmaku_speed", speed).apply();
    }

    public static void setDanmakuAlpha(Context context, int alpha) {
        AppConfig.getPrefs(context, "com.netease.cc.danmaku.config").edit().putInt("danmaku_alpha", alpha).apply();
    }

    // The online "shield all" switch overrides the local setting
    public static boolean isDanmakuEnabled(Context context) {
        // Only a stored "1" forces danmaku off; a missing value falls back to false, so the local
        // switch decides.
        if (AppConfig.getBooleanValue("shield_all_danmu", false)) {
            return false;
        }
        // With no local value stored, danmaku counts as enabled.
        return AppConfig.getPrefs(context, "com.netease.cc.danmaku.config").getBoolean("danmaku_switch", true);
    }

    public static int getDanmakuPos(Context context) {
        // Position defaults to 2 until setDanmakuPos stores a value.
        return AppConfig.getPrefs(context, "com.netease.cc.danmaku.config").getInt("danmaku_pos", 2);
    }

    public static int getDanmakuSize(Context context) {
        return AppConfig.getPrefs(context, "com.netease.cc.danmaku.config").getInt("danmaku_size", 1);
    }

    public static int getDanmakuSpeed(Context context) {
        return AppConfig.getPrefs(context, "com.netease.cc.danmaku.config").getInt("danmaku_speed", 1);
    }

    public static int getDanmakuAlpha(Context context) {
        // Alpha defaults to 0, unlike size and speed, which default to 1.
        return AppConfig.getPrefs(context, "com.netease.cc.danmaku.config").getInt("danmaku_alpha", 0);
    }


}
