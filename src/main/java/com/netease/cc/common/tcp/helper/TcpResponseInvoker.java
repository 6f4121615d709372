/*
 * Runs callbacks either on Android's main thread or on one dedicated background HandlerThread,
 * posting through a Handler so tasks run in order on that thread. If the background handler cannot
 * be made, background posts go to the main handler instead.
 */
package com.netease.cc.common.tcp.helper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.netease.cc.common.log.Log;

public class TcpResponseInvoker {
    public static String LOG_TAG = "TcpResponseInvoker";
    private HandlerThread mBackgroundHandlerThread = null;
    private Handler mBackgroundHandler = null;
    private Handler mMainHandler = null;

    public TcpResponseInvoker() {
        init();
    }

    private void init() {
        try {
            mBackgroundHandlerThread = new HandlerThread(
                    "TcpResponseInvokerBackgroundThread");
            if (mBackgroundHandlerThread != null) {
                mBackgroundHandlerThread.start();
                mBackgroundHandler = new Handler(
                        mBackgroundHandlerThread.getLooper());
            }

            mMainHandler = new Handler(Looper.getMainLooper());
            // This fallback is only reached when nothing above threw; an exception skips it and
            // leaves the handlers as they were.
            if (mBackgroundHandler == null) {
                mBackgroundHandler = mMainHandler;
                Log.e(LOG_TAG, "mBackgroundHandler = mMainHandler", true);
            }

            if (mMainHandler == null) {
                Log.e(LOG_TAG, "mMainHandler is null", true);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), true);
        }
    }

    /**
     * Stops the background looper when the invoker is garbage-collected; quit discards tasks still
     * queued.
     */
    @Override
    protected void finalize() {
        if (mBackgroundHandlerThread != null) {
            mBackgroundHandlerThread.quit();
        }
    }

    /**
     * Returns at once; the runnable runs later on the chosen looper's thread.
     */
    public void post(boolean isRunBackground, Runnable runnable) {
        Handler handler = isRunBackground ? mBackgroundHandler : mMainHandler;
        handler.post(runnable);
    }
}
