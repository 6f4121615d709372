/*
 * Returns the system's currently available memory as human-readable text from
 * ActivityManager.MemoryInfo.availMem, formatted by Formatter.formatFileSize for the context's
 * locale.
 */
package com.netease.cc.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

public class MemoryUtils {
    /**
     * 获取剩余内存
     */
    public static String getAvailableMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo pInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(pInfo);
        return Formatter.formatFileSize(context, pInfo.availMem);
    }
}
