/*
 * Wraps two stores: Android SharedPreferences files and the CacheStore key-value cache. Most typed
 * settings live in the "com.netease.cc.app.setting" file. They are reached either through a
 * caller's Context (getPrefs) or through the AppContext singleton (getPrefsByName), and both open
 * the same named file. Online data and the string, boolean and int readers go through CacheStore,
 * so booleans and ints are decoded from stored strings. Setters differ in durability: most use
 * apply(), while crash, token and LBS writes use commit().
 */
package com.netease.cclivetv.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.storage.CacheStore;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.constants.PrefKeys;

import java.util.Locale;

@SuppressLint("ApplySharedPref")
public class AppConfig {
    /**
     * Key prefix for online data: with key "foo" and app version name "3.1", saveOnlineData and
     * getOnlineData both build "online_data_foo_3.1".
     */
    private static String onlineDataPrefix = "online_data_";

    public static void setSettingInt(int i) {
        // Stored under PrefKeys.guideAppVersionCode; getSettingInt returns 0 until this has been
        // called.
        AppConfig.getPrefsByName("com.netease.cc.app.setting").edit().putInt(PrefKeys.guideAppVersionCode, i).apply();
    }

    public static int getSettingInt() {
        return AppConfig.getPrefsByName("com.netease.cc.app.setting").getInt(PrefKeys.guideAppVersionCode, 0);
    }

    public static void setLastCheckUpdateTime(long time) {
        // Written asynchronously with apply(); getLastCheckUpdateTime reads 0 when nothing was
        // ever stored.
        AppConfig.getPrefsByName("com.netease.cc.app.setting").edit().putLong("last_check_update", time).apply();
    }

    public static long getLastCheckUpdateTime() {
        return AppConfig.getPrefsByName("com.netease.cc.app.setting").getLong("last_check_update", 0L);
    }

    public static void setContextInt(Context context, int i) {
        // Goes through the caller's Context, but targets the same file name that the
        // getPrefsByName-based setters use.
        AppConfig.getPrefs(context, "com.netease.cc.app.setting").edit().putInt(PrefKeys.tipsQuickBackTop, i).apply();
    }

    public static int getContextInt(Context context) {
        return AppConfig.getPrefs(context, "com.netease.cc.app.setting").getInt(PrefKeys.tipsQuickBackTop, 0);
    }

    /**
     * Needs a caller Context, while getPrefsByName uses the AppContext singleton and can be called
     * without one.
     */
    public static SharedPreferences getPrefs(Context context, String prefsName) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs;
    }

    public static SharedPreferences getPrefsByName(String prefsName) {
        SharedPreferences prefs = AppContext.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs;
    }

    // Online data is stored per app version
    public static void saveOnlineData(Context context, String key, String value) {
        // The version name is part of the key, so a value saved under one app version is not found
        // after the version name changes.
        String tempKey = AppConfig.onlineDataPrefix + key + "_" + DeviceUtils.getAppVersionName(context);
        // Forwards to CacheStore; the boolean result of checkValue is dropped here.
        AppConfig.checkValue(tempKey, value);
    }

    public static String getOnlineData(Context context, String key) {
        // Must rebuild exactly the key used by saveOnlineData; a missing entry yields "".
        String tempKey = AppConfig.onlineDataPrefix + key + "_" + DeviceUtils.getAppVersionName(context);
        return AppConfig.getStringValueDefault(tempKey);
    }

    public static void setBoolSetting(Context context, boolean b) {
        AppConfig.getPrefs(context, "com.netease.cc.app.setting").edit().putBoolean(PrefKeys.hasSetDecoderConfigByUser, b).apply();
    }

    public static boolean getBoolSetting(Context context) {
        return AppConfig.getPrefs(context, "com.netease.cc.app.setting").getBoolean(PrefKeys.hasSetDecoderConfigByUser, false);
    }

    public static boolean getSecondaryFlag(Context context) {
        // PrefKeys.videoDecoderConfig is read as false until setSecondaryFlag stores a value.
        return AppConfig.getPrefs(context, "com.netease.cc.app.setting").getBoolean(PrefKeys.videoDecoderConfig, false);
    }

    public static void setSecondaryFlag(Context context, boolean set) {
        AppConfig.getPrefs(context, "com.netease.cc.app.setting").edit().putBoolean(PrefKeys.videoDecoderConfig, set).apply();
    }

    public static void setStringSetting(Context context, String str) {
        AppConfig.getPrefs(context, "com.netease.cc.app.setting").edit().putString(PrefKeys.selectedVideoVbr, str).apply();
    }

    public static String getStringSetting(Context context) {
        return AppConfig.getPrefs(context, "com.netease.cc.app.setting").getString(PrefKeys.selectedVideoVbr, "");
    }

    public static void setCrashLogFlag(boolean flag) {
        // commit() blocks until the write finishes, unlike the apply() setters around it.
        AppConfig.getPrefsByName("com.netease.cc.app.setting").edit().putBoolean("has_crash_log_flag", flag).commit();
    }

    public static boolean hasCrashLogFlag() {
        return AppConfig.getPrefsByName("com.netease.cc.app.setting").getBoolean("has_crash_log_flag", false);
    }

    public static void setRejectUpdateVersion(String version) {
        AppConfig.getPrefsByName("com.netease.cc.app.setting").edit().putString("reject_update_version", version).apply();
    }

    public static String getRejectUpdateVersion() {
        return AppConfig.getPrefsByName("com.netease.cc.app.setting").getString("reject_update_version", "");
    }

    public static void setLastCrashTime(String time) {
        // Also written with commit(); getLastCrashTime returns "" when nothing was stored.
        AppConfig.getPrefsByName("com.netease.cc.app.setting").edit().putString("last_crash_time", time).commit();
    }

    public static String getLastCrashTime() {
        return AppConfig.getPrefsByName("com.netease.cc.app.setting").getString("last_crash_time", "");
    }

    public static boolean isDebugTcpConfigured() {
        String ip = AppConfig.getDebugTcpConnectIp();
        int port = AppConfig.getDebugTcpConnectPort();
        // All three checks must pass: an empty or invalid IP, or a port of 0 (the default when
        // unset), gives false.
        return StringUtils.isValid(ip) && StringUtils.isIpAddress(ip) && port > 0;
    }

    public static String getDebugTcpConnectIp() {
        String ip = AppConfig.getPrefsByName("com.netease.cc.app.setting").getString("debugTcpConnectIp", "");
        return ip;
    }

    public static int getDebugTcpConnectPort() {
        return AppConfig.getPrefsByName("com.netease.cc.app.setting").getInt("debugTcpConnectPort", 0);
    }

    public static void clearCache() {
        // Clears CacheStore, which backs the online data and the getStringValue, getBooleanValue
        // and getIntValue readers.
        CacheStore.clear();
    }

    public static boolean checkValue(String key, String value) {
        // Returns CacheStore.put's result to the caller.
        return CacheStore.put(key, value);
    }

    public static String getStringValueDefault(String key) {
        return AppConfig.getStringValue(key, "");
    }

    public static String getStringValue(String key, String def) {
        return CacheStore.get(key, def);
    }

    // Boolean values are stored as "1" / "0"
    public static boolean getBooleanValue(String key, boolean def) {
        // The default is mapped to "1"/"0" so that a missing key yields def; any stored string
        // other than "1", such as "true", reads as false.
        return "1".equals(AppConfig.getStringValue(key, def ? "1" : "0"));

    }

    public static int getIntValue(String key, int def) {
        String value = AppConfig.getStringValueDefault(key);
        // Reads with an empty default, so a missing key and a stored "" both log and return def.
        if (StringUtils.isEmptyOrNull(value)) {
            Log.d("AppConfig", String.format(Locale.getDefault(), "getIntValue() key:%s value is empty, and use default:%d", key, def), true);

            return def;
        } else {
            // Non-empty text is parsed; when parsing fails, the fallback is whatever
            // parseIntOrDefault returns for def.
            return StringUtils.parseIntOrDefault(value, def);
        }

    }

    public static void setToken(String token) {
        // The token is written synchronously with commit().
        AppConfig.getPrefsByName("com.netease.cc.app.setting").edit().putString("key_cc_token", token).commit();
    }

    public static void clearLbsConfig() {
        SharedPreferences lbsPref = AppConfig.getPrefsByName("com.netease.cc.lbsconfig");
        // Wipes the whole separate "com.netease.cc.lbsconfig" file, synchronously, and leaves the
        // app setting file untouched.
        lbsPref.edit().clear().commit();

    }

    public static String getSettingString() {
        // Reads PrefKeys.gpuRenderer, defaulting to "".
        return AppConfig.getPrefsByName("com.netease.cc.app.setting").getString(PrefKeys.gpuRenderer, "");
    }

}
