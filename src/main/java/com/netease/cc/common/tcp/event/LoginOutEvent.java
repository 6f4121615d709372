/*
 * Carries an optional Bundle of logout details to subscribers. Creation goes through newInstance,
 * and typed getters read keys from the Bundle.
 */
package com.netease.cc.common.tcp.event;

import android.os.Bundle;

/**
 * 登出事件
 */
public class LoginOutEvent {

    /**
     * Only newInstance sets it. It may be null, and in that case every getter falls back to the
     * supplied default.
     */
    Bundle data;

    private LoginOutEvent() {
    }

    public static LoginOutEvent newInstance(Bundle data) {
        LoginOutEvent f = new LoginOutEvent();
        f.data = data;
        return f;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (data != null) {
            return data.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        if (data != null) {
            return data.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * A missing Bundle and a missing key both give defaultValue, so callers cannot tell the two
     * apart.
     */
    public String getString(String key, String defaultValue) {
        if (data != null) {
            return data.getString(key, defaultValue);
        }
        return defaultValue;
    }
}
