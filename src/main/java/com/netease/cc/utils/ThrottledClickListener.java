/*
 * Click listener base that forwards a click to onThrottledClick only when more than 600 ms of
 * uptime have passed since the previous click.
 */
package com.netease.cc.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防点击太快的
 * 同样的onclick短时间内不会反应多次，需实现onThrottledClick(view)
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

    //默认间隔600ms
    private static final long DEFAULT_THROTTLED_INTERVAL = 600L;

    private long lastClickTime;

    public static boolean isWithinInterval(long last, long now, long diff) {
        return now - last <= diff;
    }

    abstract public void onThrottledClick(View view);

    @Override
    public void onClick(View view) {
        long now = SystemClock.uptimeMillis();
        boolean clickedTooFast = isWithinInterval(lastClickTime, now, DEFAULT_THROTTLED_INTERVAL);

        // Updated even for dropped clicks, so taps every 500 ms keep being ignored until a pause
        // longer than 600 ms.
        lastClickTime = now;

        if (clickedTooFast) {
            return;
        }

        onThrottledClick(view);
    }
}
