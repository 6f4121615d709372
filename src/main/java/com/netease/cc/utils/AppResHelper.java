/*
 * Static wrappers over the application context's Resources. The id lookups ending in 2 catch
 * NotFoundException, log it and return a sentinel: -1, -1f or an empty string. getResourceId also
 * catches, while getString, getColor and getDrawable let failures reach the caller. Callers of the
 * catching methods must check for the sentinel before using the value.
 */
package com.netease.cc.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.netease.cc.common.log.Log;
import com.netease.cclivetv.AppContext;

@SuppressWarnings("unused")
public class AppResHelper {

    /**
     * 找不到对应的资源id时返回-1.0
     */
    public static float getDimension2(int id) {
        try {
            return AppContext.getInstance().getResources().getDimension(id);
        } catch (Resources.NotFoundException e) {
            Log.e("AppResHelper", "[DIMENSION PX] res id(" + id + ") not found!", false);
            return -1f;
        }
    }

    public static int getScreenMinSize() {
        DisplayMetrics displayMetrics = getDisplayMetrics2();
        // Smaller of the two pixel sides, e.g. 1920x1080 gives 1080 in either orientation.
        return Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public static int getResourceId(String resourceName, String packageName) {
        int id = -1;
        try {
            // The second argument is passed as the resource type, so it must be a type such as
            // "drawable". getIdentifier itself returns 0 for an unknown name, and -1 comes back
            // only if the call throws.
            id = AppContext.getInstance().getResources().getIdentifier(resourceName, packageName, AppContext.getInstance().getPackageName());
        } catch (Exception e) {
            Log.info("AppResHelper", String.format("getIdentifier(%s, %s) exception!", resourceName, packageName), e, true);
        }
        return id;
    }

    /**
     * 找不到对应的资源id或格式化出错时返回""
     */
    public static String getString2(int id, Object... formatArgs) {
        try {
            return AppContext.getInstance().getResources().getString(id, formatArgs);
        } catch (Resources.NotFoundException e) {
            Log.e("AppResHelper", "[STR] res id(" + id + ") not found!", false);
        } catch (Exception e) {
            Log.e("AppResHelper", "[STR] res id(" + id + ") exception ==>" + e.getMessage(), false);
        }
        return "";
    }

    public static String getString(int id, Object... formatArgs) {
        // Unlike getString2, a missing id or a bad format argument throws here.
        return AppContext.getInstance().getResources().getString(id, formatArgs);
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(AppContext.getInstance(), id);
    }

    public static DisplayMetrics getDisplayMetrics2() {
        return getResources2().getDisplayMetrics();
    }

    /**
     * 找不到对应的资源id时返回-1
     */
    public static int getInteger2(int id) {
        try {
            return AppContext.getInstance().getResources().getInteger(id);
        } catch (Resources.NotFoundException e) {
            Log.e("AppResHelper", "[INTEGER] res id(" + id + ") not found!", false);
            return -1;
        }
    }

    public static Resources getResources2() {
        return AppContext.getInstance().getResources();
    }

    /**
     * 找不到对应的资源id时返回-1
     */
    public static int getDimensionPixelOffset2(int id) {
        try {
            // The offset is the dimension truncated to whole pixels; -1 signals a missing id.
            return AppContext.getInstance().getResources().getDimensionPixelOffset(id);
        } catch (Resources.NotFoundException e) {
            Log.e("AppResHelper", "[DIMENSION PX OFFSET] res id(" + id + ") not found!", false);
            return -1;
        }
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(AppContext.getInstance(), id);
    }
}
