/*
 * Static facade over the named in-memory caches kept by DbLruCacheManager. Reads from the
 * app_config cache report each hit to DbCacheLogManager, the clear methods drop a whole named
 * cache, and destroy tears down both singletons.
 */
package com.netease.cc.database.util.cache;

import android.content.SharedPreferences;

import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.prefs.AppConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DbConfigCache {

    public static void destroy() {
        DbLruCacheManager.destroy();
        DbCacheLogManager.destroy();
    }

    public static void clearAppConfig() {
        clearCache("app_config");
    }

    public static void clearTailLamps() {
        clearCache("tail_lamps");
    }

    public static void clearGift() {
        clearCache("gift");
    }

    /**
     * Returns null on a miss; throws ClassCastException if put stored a non-String value under
     * this key.
     */
    public static String getString(String key) {
        return (String) getCached("app_config", key);
    }

    public static void put(String key, Object value) {
        putCached("app_config", key, value);
    }

    private static Object getCached(String cache, Object key) {
        Object object = DbLruCacheManager.getInstance().get(cache, key);
        // Misses are not logged; only hits reach the hit counter.
        if (object != null) {
            DbCacheLogManager.getInstance().lazyLog(cache);
        }
        return object;
    }

    private static void putCached(String cache, Object key, Object value) {
        DbLruCacheManager.getInstance().put(cache, key, value);
    }

    // caches all app config entries and mirrors the listed keys into shared preferences
    public static void saveToPreferences(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            // One editor collects every matching key during cacheAll and is applied once
            // afterwards, which writes asynchronously.
            SharedPreferences.Editor editor = AppConfig.getPrefs(AppContext.getInstance(), "com.netease.cc.app.setting").edit();
            final List<String> keys = Arrays.asList(AppConfigKeys.KEYS);
            DbLruCacheManager.getInstance().cacheAll("app_config", map, new CacheEntryListener() {
                @Override
                public void onEntry(final Object key, final Object value) {
                    // List lookup against AppConfigKeys.KEYS, so only listed keys reach the
                    // preferences, while all entries still go into the cache.
                    if (keys.contains(key)) {
                        editor.putString((String) key, (String) value);
                    }
                }
            });
            editor.apply();
        }
    }

    private static void clearCache(String cache) {
        DbLruCacheManager.getInstance().remove(cache);
    }
}
