/*
 * Counts one cache's hits per key and logs them as one summary line per window. The first lazyLog
 * after a flush opens a window and schedules flushTask; flush writes every key:count pair and then
 * clears the counts and start time, so the next hit opens a new window.
 */
package com.netease.cc.database.util.cache;

import android.os.Handler;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.DateUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class DbCacheLogRegularService {

    public String name;
    /**
     * -1 means no window is open; lazyLog schedules a flush only in that state, and flush and stop
     * reset it.
     */
    public long startTime = -1;
    private StringBuilder builder;

    /**
     * Hit count per key; the manager passes the reading thread's name as the key.
     */
    private Map<String, Integer> logMap;
    private Handler handler;
    Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    DbCacheLogRegularService(String name, Handler handler) {
        this.logMap = Collections.synchronizedMap(new HashMap<String, Integer>(5));
        this.name = name;
        this.handler = handler;
    }

    void flush() {
        if (logMap == null || logMap.isEmpty()) {
            return;
        }
        if (builder == null) {
            builder = new StringBuilder();
        }
        synchronized (logMap) {
            for (Map.Entry<String, Integer> entry : logMap.entrySet()) {
                builder.append(entry.getKey())
                        .append(":").append(entry.getValue()).append(";  ");
            }
            // For example, two hits from main and one from another thread within a window give a
            // single line listing main:2 and that thread:1, in map order.
            Log.info("DB_REALM", String.format(Locale.getDefault(), "get '%s' cache data (from %s) --- %s", name, DateUtils.formatTime(startTime), builder.toString()), true);
            builder.delete(0, builder.length());
            logMap.clear();
            startTime = -1;
        }
    }

    // counts a cache hit and schedules a summary log 30s after the first one
    void lazyLog(String key) {
        if (handler == null) {
            Log.warn("DB_REALM", String.format(Locale.getDefault(), "'mBackgroundHandler' is null and ignore '%s' lazyLog(%s)!", name, key), true);
            return;
        }
        if (logMap == null) {
            Log.warn("DB_REALM", String.format(Locale.getDefault(), "'mLogMap' is null in runnable and ignore '%s' lazyLog(%s)!", name, key), true);
            return;
        }
        synchronized (logMap) {
            int count = 1;
            if (logMap.containsKey(key)) {
                count = logMap.get(key) + 1;
            }
            logMap.put(key, count);
        }

        if (handler == null) {
            Log.warn("DB_REALM", String.format(Locale.getDefault(), "'mBackgroundHandler' is null in runnable and ignore '%s' lazyLog(%s)!", name, key), true);
            return;
        }
        // Later hits in the same window only add to the counts, so each window produces one log
        // line.
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
            handler.postDelayed(flushTask, 30000);
        }
    }

    /**
     * Flushes outstanding counts first, then cancels the pending flush and releases fields; the
     * manager clears its map right after stopping every service.
     */
    void stop() {
        Log.info("DB_REALM", String.format(Locale.getDefault(), "stop DbCacheLogRegularService-%s", name), true);
        flush();
        if (handler != null) handler.removeCallbacks(flushTask);
        startTime = -1;
        name = null;
        builder = null;
        flushTask = null;
        logMap.clear();
    }

}
