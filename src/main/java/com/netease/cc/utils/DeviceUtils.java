/*
 * Gathers device, app and identity facts for reporting and requests: display size, CPU count,
 * model and frequency, build and package info, channel, and two kinds of device id. getDeviceId
 * picks a hardware or advertising id depending on whether Google Play is present, reading the GAID
 * only from the cache GaidUtils fills. The random-UUID ids live in a shared preferences file,
 * created once under a lock and reused after that. Most lookups catch their own failures and
 * return a fallback ("", 0, 1, "N/A", "-2") rather than throwing.
 */
package com.netease.cc.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.cc.common.log.Log;
import com.netease.cclivetv.AppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.regex.Pattern;

public class DeviceUtils {

    /**
     * Counts the entries under the sysfs CPU directory whose names are "cpu" plus exactly one
     * digit. If the directory can't be listed, listFiles returns null, the .length dereference
     * throws, and the catch returns 1.
     */
    public static int getCpuCount() {
        try {
            return new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }).length;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Reads the default display's metrics in pixels; the Context must be able to supply
     * WINDOW_SERVICE.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Always opens the file through the application context, not the caller's. MODE_MULTI_PROCESS
     * lets other processes of the app see the stored UUID.
     */
    private static SharedPreferences getSharedPrefs(String name) {
        return AppContext.getInstance().getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getChannel(Context context) {
        // An empty or null result falls back to channel "100".
        String channel = com.leon.channel.a.a_2.a(context);
        if (StringUtils.isEmptyOrNull(channel)) {
            channel = "100";
        }
        return channel;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getUmengAppKey(Context context) {
        String umengId;
        try {
            ApplicationInfo appInfo = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // String.valueOf turns a missing key (null) into the text "null", not "". A null
            // metaData bundle throws here and the catch returns "".
            umengId = String.valueOf(appInfo.metaData.get("UMENG_APPKEY"));

        } catch (Exception e) {
            e.printStackTrace();
            umengId = "";
        }
        return umengId;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppVersionName(Context context) {
        String versionName;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }

        // A package without a versionName gives "" rather than null, so callers can concatenate
        // safely.
        return versionName == null ? "" : versionName;
    }

    public static int getAppVersionCode(Context context) {
        int versionCode;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 marks "package info unavailable".
            versionCode = 0;
        }

        return versionCode;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static int getPlatformId(Context context) {
        // A constant 3 whatever context is passed.
        return 3;
    }

    public static String getCpuModel() {
        FileReader fr = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            // Takes the first line of /proc/cpuinfo and keeps the text after the first colon and
            // its following whitespace. For example, "Processor\t: AArch64 rev 4" yields "AArch64
            // rev 4".
            return br.readLine().split(":\\s+", 2)[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }


    /**
     * 获取CPU最大频率
     *
     * @return "N/A" 表示未能获取到CPU的最大频率
     */
    public static String getCpuMaxFreq() {
        String result = "";
        ProcessBuilder cmd;
        try {
            String[] args = {
                    "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
            };
            cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            // Reads the cat process's output in 24-byte chunks and joins them; trim() at the end
            // strips the trailing newline and padding.
            byte[] re = new byte[24];
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();

        } catch (IOException e) {
            e.printStackTrace();
            // "N/A" appears only when starting or reading the process throws IOException.
            result = "N/A";
        }

        return result.trim();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
    }

    public static float getScreenRatio(Context context) {
        // Width over height as a float, so orientation matters: 1920x1080 gives about 1.778, while
        // 1080x1920 gives 0.5625.
        return ((float) getScreenWidth(context)) / getScreenHeight(context);
    }

    public static String getDeviceIdPrefixed1() {
        // The prefix digit is put in front of the same stored id, so both variants share one UUID.
        // With "5", the result is 16 characters (1 + 15).
        return "1" + getStoredUuid();
    }

    public static String getDeviceIdPrefixed5() {
        return "5" + getStoredUuid();
    }

    /**
     * 没有 Google Play 服务时取 IMEI，取不到则用 AndroidId；
     * 否则取缓存的 GAID，取不到则用 AndroidId；都为空时返回 "-2"。
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        String id = "";
        if (context == null) {
            Log.debug("getUnisdkDeviceId", "context is null");
            // A fixed sentinel string, so callers can tell "no context" apart from the "-2"
            // fallback.
            return "unknown_activity_Notcreate_or_Notset";
        }
        try {
            if (isGooglePlayMissing(context)) {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        id = tm.getDeviceId();
                    }
                } catch (Exception e) {
                    Log.debug("getUnisdkDeviceId", "cannot get imei");
                }
                if (StringUtils.isEmptyOrNull(id)) {
                    Log.debug("getUnisdkDeviceId", "getUnisdkDeviceId imei = null");
                    id = getAndroidId(context);
                }
            } else {
                // Passing null registers no callback and triggers no fetch. This only reads the
                // cache, which stays null until GaidUtils.fetchGaid has run and stored an id, so
                // the Android ID is used before then.
                id = GaidUtils.getGaid(null);
                if (TextUtils.isEmpty(id)) {
                    Log.debug("getUnisdkDeviceId", "getUnisdkDeviceId gaid = null");
                    id = getAndroidId(context);
                }
            }
        } catch (Throwable ignored) {
            Log.warn("getUnisdkDeviceId", ignored, true);
        }
        // Catches a null Android ID too, so callers always get a non-empty string.
        if (StringUtils.isEmptyOrNull(id)) {
            id = "-2";
        }
        return id;
    }

    public static String getDeviceId() {
        return getDeviceId(AppContext.getInstance());
    }

    /**
     * A fast unsynchronized read. Only when nothing is stored does it take the synchronized path,
     * which checks again before generating.
     */
    private static String getStoredUuid() {
        SharedPreferences sp = DeviceUtils.getSharedPrefs("com.netease.ccrecordlive.push");
        String randomUUID = sp.getString("deviceUUID", "");
        if (StringUtils.isEmptyOrNull(randomUUID)) {
            randomUUID = generateAndStoreUuid();
        }
        return randomUUID;
    }

    static boolean isGooglePlayMissing(Context context) {
        return !GaidUtils.isGooglePlayServicesAvailable(context);
    }

    /**
     * Re-reads the preference inside the class lock, so two threads that both missed the fast read
     * still store one UUID. commit() writes synchronously, so the value is on disk before the lock
     * is released.
     */
    @SuppressLint("ApplySharedPref")
    private static synchronized String generateAndStoreUuid() {
        SharedPreferences sp = getSharedPrefs("com.netease.ccrecordlive.push");
        String randomUUID = sp.getString("deviceUUID", "");
        if (StringUtils.isValid(randomUUID)) {
            return randomUUID;
        }

        randomUUID = generateRandomUuid();
        Log.warn("TAG_DEVICE_INFO", "generateDeviceRandomUUID   randomUUID: " + randomUUID);
        sp.edit().putString("deviceUUID", randomUUID).commit();

        return randomUUID;
    }


    private static String generateRandomUuid() {
        UUID uuid = UUID.randomUUID();
        String uuidStr = uuid.toString();
        // UUID.toString gives 36 characters with 4 dashes. Removing them leaves 32 hex digits, and
        // the first 15 are kept. For example, "123e4567-e89b-12d3-a456-426614174000" becomes
        // "123e4567e89b12d".
        String randomUuid = uuidStr.replace("-", "").substring(0, 15);
        Log.warn("TAG_DEVICE_INFO", "uuidStr: " + uuidStr + "  randomUUID: " + randomUuid);
        return randomUuid;
    }
}
