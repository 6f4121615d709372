/*
 * Static helpers that read and write int and string values in one fixed SharedPreferences file.
 * Each method first checks the context: when it is null, the method does nothing or returns a
 * fallback of null, 0 or an empty string. Writes use apply, which updates the in-memory values at
 * once and saves to disk in the background.
 */
package tv.danmaku.ijk.media.player.d;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
    public static final String TAG = "d";

    /**
     * Returns null for a null context. Any name can be passed here, while the other helpers all
     * use the same fixed file.
     */
    public static SharedPreferences getPreferences(Context context, String name) {
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences(name, 4);
        return preferences;
    }

    public static void putInt2(Context context, String key, int value) {
        if (context == null) {
            return ;
        }
        SharedPreferences preferences = getPreferences(context, "com.netease.cc.player.switcher");
        if (preferences != null) {
            preferences.edit().putInt(key, value).apply();
        }

    }

    public static void putString2(Context context, String key, String value) {
        if (context == null) {
            return ;
        }
        SharedPreferences preferences = getPreferences(context, "com.netease.cc.player.switcher");
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    /**
     * A missing key reads as 0, so a stored 0 and an absent key look the same.
     */
    public static int getInt(Context context, String key) {
        if (context == null) {
            return 0;
        }
        SharedPreferences preferences = getPreferences(context, "com.netease.cc.player.switcher");
        return preferences != null ? preferences.getInt(key, 0) : 0;
    }

    /**
     * A missing key gives defaultValue, while a null context gives 0.
     */
    public static int getIntOrDefault(Context context, String key, int defaultValue) {
        if (context == null) {
            return 0;
        }
        SharedPreferences preferences = getPreferences(context, "com.netease.cc.player.switcher");
        return preferences != null ? preferences.getInt(key, defaultValue) : defaultValue;
    }

    /**
     * Both a null context and a missing key give an empty string.
     */
    public static String getString(Context context, String key) {
        if (context == null) {
            return "";
        }
        SharedPreferences preferences = getPreferences(context, "com.netease.cc.player.switcher");
        return preferences != null ? preferences.getString(key, "") : "";
    }
}
