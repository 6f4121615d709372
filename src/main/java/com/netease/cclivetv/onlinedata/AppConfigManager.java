/*
 * Imports remote configuration key/value pairs into CacheStore and announces the change.
 * importConfig reads config.data from the downloaded JSON, clears the AppConfig cache, writes all
 * pairs in one putAll, then posts AppConfigUpdatedEvent on the default EventBus so subscribers can
 * re-read values. Callers share one lazily created instance.
 */
package com.netease.cclivetv.onlinedata;

import android.content.Context;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.storage.CacheStore;
import com.netease.cclivetv.prefs.AppConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfigManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile AppConfigManager instance;

    private AppConfigManager() {

    }

    public static AppConfigManager getInstance() {
        if (instance == null) {
            synchronized (AppConfigManager.class) {
                if (instance == null) {
                    instance = new AppConfigManager();
                }
            }
        }
        return instance;
    }

    public boolean importConfig(Context ctx, JSONObject origin) {
        try {
            // getJSONObject and getJSONArray throw when "config" or "data" is missing or of the
            // wrong type; the catch below then returns false.
            JSONArray appConfig = origin.getJSONObject("config").getJSONArray("data");

            if (appConfig != null) {
                AppConfig.clearCache();
            }

            long begin = System.currentTimeMillis();
            // A key that appears twice keeps its last value; for example, items ("a","1") then
            // ("a","2") store "2".
            Map<String, String> cachedConfigMaps = new HashMap<>();
            for (int i = 0; i < appConfig.length(); ++i) {
                // A non-object element makes item null, and the exception that follows ends the
                // import with false.
                JSONObject item = appConfig.optJSONObject(i);
                String shareKey = item.optString("key");
                String value = item.optString("value");
                Log.b("AppConfig", String.format("config,shareKey:%s, value:%s", shareKey, value), false);
                cachedConfigMaps.put(shareKey, value);
            }

            CacheStore.putAll(cachedConfigMaps);

            long end = System.currentTimeMillis();
            Log.c("AppConfig", String.format(Locale.getDefault(), "insert count:%d, take:%d(ms)."
                            , cachedConfigMaps.size(), end - begin)
                    , true);

            // The event is posted only after putAll, so subscribers that react to it read the new
            // values.
            EventBus.getDefault().post(new AppConfigUpdatedEvent());

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Carries no data; its type alone tells subscribers that configuration was reloaded.
     */
    public static final class AppConfigUpdatedEvent {
    }
}
