/*
 * Reads device, telephony, Wi-Fi and display properties from the Android framework and returns
 * them as strings and flags for the login library. getUniqueDeviceId builds a SHA-1 hex id from
 * the Android ID, or else the IMEI or MAC, plus the model, and caches it for the process.
 * buildEncryptedPayload puts several of these readings into nested JSON and encrypts it with
 * AesHexUtil under the key from NEConfig. Readers that need a permission check it first and fall
 * back to null or an empty string.
 */
package com.netease.loginapi.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.NELog;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {
    private static final int DEFAULT_LIMIT = 100;
    /**
     * Set only after a hash succeeds; empty results are not cached, so a later call tries again.
     */
    private static String cachedDeviceId;
    /**
     * -1 marks Wi-Fi; the other codes are the values TelephonyManager.getNetworkType returns,
     * which networkTypeName sorts into 2G, 3G and 4G.
     */
    public static final int NETWORK_WIFI_CODE = -1;
    public static final int NETWORK_UNKNOWN_CODE = 0;
    public static final int NETWORK_CODE_1 = 1;
    public static final int NETWORK_CODE_2 = 2;
    public static final int NETWORK_CODE_3 = 3;
    public static final int NETWORK_CODE_4 = 4;
    public static final int NETWORK_CODE_5 = 5;
    public static final int NETWORK_CODE_6 = 6;
    public static final int NETWORK_CODE_7 = 7;
    public static final int NETWORK_CODE_8 = 8;
    public static final int NETWORK_CODE_9 = 9;
    public static final int NETWORK_CODE_10 = 10;
    public static final int NETWORK_CODE_11 = 11;
    public static final int NETWORK_CODE_12 = 12;
    public static final int NETWORK_CODE_13 = 13;
    public static final int NETWORK_CODE_14 = 14;
    public static final int NETWORK_CODE_15 = 15;
    public static final int NETWORK_CODE_16 = 16;
    public static final String NETWORK_NAME_UNKNOWN = "UNKNOWN";
    public static final String NETWORK_NAME_2G = "2G";
    public static final String NETWORK_NAME_3G = "3G";
    public static final String NETWORK_NAME_4G = "4G";
    public static final String NETWORK_NAME_WIFI = "WIFI";
    /**
     * getUniqueDeviceId rejects this Android ID value, ignoring case, and uses the IMEI or MAC
     * instead.
     */
    public static final String BAD_ANDROID_ID = "9774d56d682e549c";
    private static final String LOG_TAG = "DeviceUtil";
    private static LocationManager locationManager;
    private static final long CACHE_TIMEOUT_MS = 300000L;

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * For example, 13 gives "4G", 3 gives "3G", and an unlisted code such as 17 gives
     * "UNKNOWN_17".
     */
    private static String networkTypeName(int code) {
        switch(code) {
            case NETWORK_UNKNOWN_CODE:
                return "UNKNOWN";
            case NETWORK_CODE_1:
            case NETWORK_CODE_2:
            case NETWORK_CODE_4:
            case NETWORK_CODE_7:
            case NETWORK_CODE_11:
            case NETWORK_CODE_16:
                return "2G";
            case NETWORK_CODE_3:
            case NETWORK_CODE_5:
            case NETWORK_CODE_6:
            case NETWORK_CODE_8:
            case NETWORK_CODE_9:
            case NETWORK_CODE_10:
            case NETWORK_CODE_12:
            case NETWORK_CODE_14:
            case NETWORK_CODE_15:
                return "3G";
            case NETWORK_CODE_13:
                return "4G";
            case NETWORK_WIFI_CODE:
                return "WIFI";
            default:
                return "UNKNOWN_" + code;
        }
    }

    public static String getUniqueDeviceId(Context context) {
        if(cachedDeviceId == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            // The fallback is used when the Android ID is empty or matches BAD_ANDROID_ID.
            if(TextUtils.isEmpty(androidId) || "9774d56d682e549c".equalsIgnoreCase(androidId)) {
                androidId = getDeviceIdentifier(context);
            }

            if(TextUtils.isEmpty(androidId)) {
                return "";
            } else {
                // The model is appended before hashing, so the same identifier on two models gives
                // different ids.
                String id = androidId + getModel();
                id = sha1Hex(id);
                if(id == null) {
                    return "";
                } else {
                    cachedDeviceId = id;
                    return id;
                }
            }
        } else {
            return cachedDeviceId;
        }
    }

    public static String sha1Hex(String text) {
        try {
            // "SHA" is the JCA name for SHA-1.
            MessageDigest e = MessageDigest.getInstance("SHA");
            e.update(text.getBytes("UTF-8"));
            byte[] sha1hash = e.digest();
            // Signum 1 keeps the value non-negative, but toString(16) drops leading zeros, so a
            // digest that starts with byte 0x0f gives a 39-character string that starts with "f".
            BigInteger bi = new BigInteger(1, sha1hash);
            String result = bi.toString(16);
            return result;
        } catch (Exception ex) {
            // Any failure gives null, which getUniqueDeviceId turns into "".
            return null;
        }
    }

    public static boolean hasPermission(Context context, String name) {
        return context.getPackageManager().checkPermission(name, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getModelNoSpaces() {
        return Build.MODEL.replace(" ", "");
    }

    /**
     * Tries the IMEI first, then the MAC, and returns "" when both are empty.
     */
    private static String getDeviceIdentifier(Context context) {
        String identifier = getImei(context);
        if(!TextUtils.isEmpty(identifier)) {
            return identifier;
        } else {
            identifier = getMacAddress(context);
            return !TextUtils.isEmpty(identifier)?identifier:"";
        }
    }

    public static String getImei(Context context) {
        // Returns "" without READ_PHONE_STATE; with it, getDeviceId can still return null.
        return context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED?((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId():"";
    }

    private static String getDeviceType(Context context) {
        try {
            TelephonyManager e = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // PHONE_TYPE_NONE gives "PAD" and any other type gives "Mobile"; null on failure makes
            // buildEncryptedPayload omit "type".
            return e.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE?"PAD":"Mobile";
        } catch (Exception ex) {
            NELog.d("DeviceUtil", "getType fail: " + NELog.stackWriter(ex));
            return null;
        }
    }

    private static boolean hasFineLocationPermission(Context context) {
        return context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean hasCoarseLocationPermission(Context context) {
        return context.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION", context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isWifiConnected(Context context) {
        try {
            // With no active network, getActiveNetworkInfo returns null and the exception handler
            // returns false.
            return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getTypeName().equals("WIFI");
        } catch (Exception ex) {
            NELog.d("DeviceUtil", NELog.stackWriter(ex));
            return false;
        }
    }

    /**
     * Builds {"barb":{"op":op,"data":{...}}}. Each string field is added only when non-null, while
     * "os", "osv", "simulator" and "root" are always added. Returns null on a JSON error; encrypt
     * throws CryptoException when the key is empty.
     */
    public static String buildEncryptedPayload(Context context, String op) {
        JSONObject wrapper = new JSONObject();
        JSONObject root = new JSONObject();
        JSONObject wpper = new JSONObject();
        try {
            String t;
            t = getDeviceType(context);
            if (t != null)wrapper.put("type", t);
            wrapper.put("os", "ANDROID");
            wrapper.put("osv", Build.VERSION.RELEASE);
            String m;
            // Uses getImeiSafe so a telephony exception only drops the field; without permission
            // it returns "", so "imei" is present but empty.
            m = getImeiSafe(context);
            if (m != null)wrapper.put("imei", m);
            m = getImsi(context);
            if (m != null)wrapper.put("imsi", m);
            m = getMacAddress(context);
            if (m != null)wrapper.put("mac", m);
            m = getAndroidId(context);
            if (m != null) wrapper.put("deviceid", m);
            m = getRouterMac(context);
            if (m != null)wrapper.put("lmac", m);
            wrapper.put("simulator", isEmulator(context));
            m = getIpAddress2(context);
            if (m != null)wrapper.put("ip", m);
            wrapper.put("root", isRooted(context));
            root.put("op", op);
            root.put("data", wrapper);
            wpper.put("barb", root);
        } catch (JSONException e) {
            NELog.e(LOG_TAG, NELog.stackWriter(e));
            return null;
        }
        return AesHexUtil.encrypt(wpper.toString(), NEConfig.getKey());
    }
    public static String getPlatform() {
        return "android";
    }

    public static String getMacAddress(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return null;
        } else {
            // Needs ACCESS_WIFI_STATE and returns null without it; from API 23 the branch above
            // always returns null.
            return context.getPackageManager().checkPermission("android.permission.ACCESS_WIFI_STATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED?((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()==null?null:((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress():null;
        }
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Turns any exception from getImei into null.
     */
    public static String getImeiSafe(Context context) {
        String deviceId = null;
        try {
            deviceId = getImei(context);
        } catch (Exception ex) {
            NELog.d(LOG_TAG, "getDeviceId fail: " + NELog.stackWriter(ex));
        }

        return deviceId;
    }

    public static String getImsi(Context context) {
        String imsi = null;

        try {
            if(context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            }
        } catch (Exception ex) {
            NELog.d(LOG_TAG, "getIMSI fail: " + NELog.stackWriter(ex));
        }

        return imsi;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    public static String getRouterMac(Context context) {
        String gatewayMac = "";

        try {
            if(hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                // The BSSID of the connected access point; a null connection info throws, and the
                // catch leaves "".
                gatewayMac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getBSSID();
            }
        } catch (Exception ex) {
            NELog.d(LOG_TAG, "getRouterMacAddress fail: " + NELog.stackWriter(ex));
        }

        return gatewayMac;
    }

    public static String getIpAddress2(Context context) {
        try {
            if(hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if(wifiInfo == null) {
                    return "";
                }
                int ipAddress = wifiInfo.getIpAddress();
                // The int holds the first octet in its low byte, so 0x0100A8C0 becomes
                // 192.168.0.1.
                InetAddress addr = InetAddress.getByName(String.format(Locale.getDefault(), "%d.%d.%d.%d", new Object[]{Integer.valueOf(ipAddress & 255), Integer.valueOf(ipAddress >> 8 & 255), Integer.valueOf(ipAddress >> 16 & 255), Integer.valueOf(ipAddress >> 24 & 255)}));
                return addr.getHostAddress().toString();
            }
        } catch (UnknownHostException ex) {
        }

        // Returns "" without ACCESS_WIFI_STATE or when the address cannot be resolved.
        return "";
    }

    public static String getAppVersionName(Context context) {
        // Stays "?" when the package lookup fails.
        String appVersionName = "?";

        try {
            appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            NELog.e(LOG_TAG, NELog.stackWriter(ex));
        }

        return appVersionName;
    }

    public static String getScreenResolution(Context context) {
        if(context == null) {
            return null;
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // Returns width then height, for example "1080*1920".
            return "" + displayMetrics.widthPixels + "*" + displayMetrics.heightPixels;
        }
    }

    public static boolean isRooted(Context context) {
        // Returns true as soon as a file named su exists in any of these five directories; an
        // exception gives false.
        String[] paths = new String[]{"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};

        try {
            String[] e = paths;
            int len = paths.length;

            for(int i = 0; i < len; ++i) {
                String path = e[i];
                if(new File(path + "su").exists()) {
                    return true;
                }
            }
        } catch (Exception ex) {
            NELog.e(LOG_TAG, NELog.stackWriter(ex));
        }

        return false;
    }

    public static boolean isEmulator(Context context) {
        return NELoginJni.isEmulator(context);
    }

    public static String getNetworkOperator2(Context context) {
        String networkOperator = null;

        try {
            TelephonyManager e = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns the numeric MCC+MNC string, or null on failure.
            networkOperator = e.getNetworkOperator();
        } catch (Exception ex) {
            NELog.d(LOG_TAG, NELog.stackWriter(ex));
        }

        return networkOperator;
    }

    public static String getNetworkTypeName(Context context) {
        String networkTypeName = null;

        try {
            int e = NETWORK_UNKNOWN_CODE;
            // Wi-Fi is checked first, so the cellular type is ignored while Wi-Fi is active.
            if(isWifiConnected(context)) {
                e = NETWORK_WIFI_CODE;
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                e = telephonyManager.getNetworkType();
            }

            networkTypeName = networkTypeName(e);
        } catch (Exception ex) {
            NELog.d(LOG_TAG, NELog.stackWriter(ex));
        }

        return networkTypeName;
    }

    public static synchronized boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // True only when an active network exists and is both available and connected.
        return ni != null && ni.isAvailable() && ni.isConnected();
    }
}
