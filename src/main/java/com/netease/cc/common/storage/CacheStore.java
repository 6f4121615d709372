package com.netease.cc.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.cclivetv.AppContext;

import java.util.Map;

/**
 * Persistent string store for the online config and online data versions, kept in its own
 * preferences file so that clear() touches nothing else.
 */
public class CacheStore {

    private static SharedPreferences getPrefs() {
        return AppContext.getInstance().getSharedPreferences("com.netease.cc.cache_store", Context.MODE_PRIVATE);
    }

    /**
     * Returns whether the value reached the disk.
     */
    public static boolean put(String key, String value) {
        return getPrefs().edit().putString(key, value).commit();
    }

    public static void putAll(Map<String, String> values) {
        SharedPreferences.Editor editor = getPrefs().edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public static String get(String key, String def) {
        return getPrefs().getString(key, def);
    }

    public static void clear() {
        getPrefs().edit().clear().apply();
    }
}
