/*
 * Static helpers for a device description, network-type labels and a hardware-decode decision,
 * plus a process-wide logger slot that the two log methods forward to.
 */
package tv.danmaku.ijk.media.player.d;

import android.os.Build;

import tv.danmaku.ijk.media.player.c_2;
import tv.danmaku.ijk.media.player.f;
import tv.danmaku.ijk.media.player.m;

// device info
public class DeviceUtils {

    /**
     * Shared by all callers; while it is null, logMessage and logEvent do nothing.
     */
    public static m logger = null;

    /**
     * Manufacturer and model joined by one space; shouldUseHardwareDecode compares this string.
     */
    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Codes 1 to 4 map to labels; any other value, including 0, gives unknown.
     */
    public static String getNetworkName(int network) {
        switch (network) {
            case 1:
                return "wifi";
            case 2:
                return "2G";
            case 3:
                return "3G";
            case 4:
                return "4G";
        }
        return "unknown";
    }

    public static void logMessage(String tag, String message) {
        if (logger != null) {
            logger.a(tag, message);
        }
    }

    public static void logEvent(String tag, f event) {
        if (logger != null) {
            logger.a(tag, event);
        }
    }

    public static void setLogger(m logger) {
        DeviceUtils.logger = logger;
    }

    /**
     * The result depends on c_2.a. When it is false, the API level must be above 19 and the model
     * string must differ from two excluded ones, compared ignoring case. When it is true, API 16
     * or higher is enough.
     */
    public static boolean shouldUseHardwareDecode() {
        boolean flag1 = !c_2.a && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !getDeviceModel().equalsIgnoreCase("Meitu Meitu V4s") && !getDeviceModel().equalsIgnoreCase("vivo vivo X6D");
        boolean flag2 = c_2.a && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        return flag1 || flag2;
    }
}
