/*
 * Stand-in for the crash-reporting SDK's entry point. It sends nothing: it accepts the parameters
 * the app sets and, once hunting starts, hands an uncaught Java exception to the app's
 * JavaCrashCallBack before the previous handler takes it. It keeps no crash records, so the last
 * run never counts as crashed.
 */
package com.netease.androidcrashhandler;

import android.content.Context;

import com.netease.androidcrashhandler.callback.IPrePostCallBack;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;

public class NTCrashHunterKit {
    private static final NTCrashHunterKit kit = new NTCrashHunterKit();

    private IPrePostCallBack prePostCallBack;
    private JavaCrashCallBack javaCrashCallBack;

    public static NTCrashHunterKit sharedKit() {
        return kit;
    }

    public void init(Context context) {
    }

    public void setParam(String key, String value) {
    }

    public void setBranch(String branch) {
    }

    public void setSoParam(String key, String value) {
    }

    public void setIPrePostCallBack(IPrePostCallBack callBack) {
        prePostCallBack = callBack;
    }

    public void setJavaCrashCallBack(JavaCrashCallBack callBack) {
        javaCrashCallBack = callBack;
    }

    public boolean isLastTimeCrash() {
        return false;
    }

    public void startHuntingCrash() {
        if (prePostCallBack != null) {
            prePostCallBack.prePostHandle();
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                if (javaCrashCallBack != null) {
                    javaCrashCallBack.crashCallBack(throwable);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
