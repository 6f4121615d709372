/*
 * Stand-in for the login SDK's trace logger: it writes to logcat under the caller's class name.
 */
package com.netease.loginapi.util;

import android.util.Log;

public class Trace {
    public static void p(Class<?> cls, String format, Object... args) {
        Log.d(cls.getSimpleName(), args.length == 0 ? format : String.format(format, args));
    }

    public static void pStack(Class<?> cls, Throwable e) {
        Log.d(cls.getSimpleName(), strackTrace(e));
    }

    public static String strackTrace(Throwable e) {
        return Log.getStackTraceString(e);
    }
}
