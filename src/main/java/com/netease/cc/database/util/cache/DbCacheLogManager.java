/*
 * Batches cache-hit logging on one background HandlerThread: lazyLog posts a task there that finds
 * or creates the DbCacheLogRegularService for a cache name and counts a hit under the calling
 * thread's name. destroy drops pending messages, posts a task that stops and clears all services,
 * then quits the thread and nulls the handler. The singleton itself is kept, so later lazyLog
 * calls only log a warning.
 */
package com.netease.cc.database.util.cache;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.netease.cc.common.log.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 缓存日志记录管理类
 */
class DbCacheLogManager {

    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully built
     * instance visible to other threads.
     */
    private static volatile DbCacheLogManager instance;
    /**
     * One service per cache name; destroy's clear task sets it to null, after which lazyLog
     * ignores calls.
     */
    private Map<String, DbCacheLogRegularService> serviceMap;

    private HandlerThread thread;
    private Handler handler;

    private DbCacheLogManager() {
        serviceMap = Collections.synchronizedMap(new HashMap<String, DbCacheLogRegularService>(4));
        thread = new HandlerThread(DbCacheLogManager.class.getSimpleName());
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static DbCacheLogManager getInstance() {
        if (instance == null) {
            synchronized (DbCacheLogManager.class) {
                if (instance == null) {
                    instance = new DbCacheLogManager();
                }
            }
        }
        return instance;
    }

    public static void destroy() {
        Log.info("DB_REALM", "DbCacheLogManager destroy()", true);
        if (instance == null) {
            return;
        }
        // Pending messages are dropped before the clear runnable is posted, so that it still runs.
        if (instance.handler != null) {
            instance.handler.removeCallbacksAndMessages(null);
        }
        clearServices();
        if (instance.thread != null) {
            // quitSafely lets messages that are already due, such as the clear task just posted,
            // run before the looper stops; the older quit discards every pending message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                instance.thread.quitSafely();
            } else {
                instance.thread.quit();
            }
            instance.thread = null;
        }
        if (instance.handler != null) {
            instance.handler = null;
        }
    }

    private static void clearServices() {
        // Posts nothing when no service was ever created or the handler is already gone, for
        // example on a second destroy.
        if (instance != null && instance.serviceMap != null && !instance.serviceMap.isEmpty() && instance.handler != null) {
            instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Stopping each service flushes its pending counts to the log before the
                        // map is cleared.
                        Set<Map.Entry<String, DbCacheLogRegularService>> entrys = instance.serviceMap.entrySet();
                        for (Map.Entry<String, DbCacheLogRegularService> en : entrys) {
                            if (en != null && en.getValue() != null) {
                                en.getValue().stop();
                            }
                        }
                        instance.serviceMap.clear();
                        instance.serviceMap = null;
                    } catch (Exception e) {
                        Log.error("DB_REALM", "clearLogRegularServices() exception!", e, true);
                    }
                }
            });
        }
    }

    void lazyLog(final String serviceName) {
        if (handler == null) {
            Log.warn("DB_REALM", String.format(Locale.getDefault(), "'mBackgroundHandler' is null and ignore lazyLog(%s)!", serviceName), true);
            return;
        }
        if (serviceMap == null) {
            Log.warn("DB_REALM", String.format(Locale.getDefault(), "'mLogRegularServiceMap' is null and ignore lazyLog(%s)!", serviceName), true);
            return;
        }
        // Read here, on the caller's thread, because inside the runnable the current thread is the
        // background one; this name is the key the service counts.
        final String threadName = Thread.currentThread().getName();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because destroy's clear task may have nulled the map between
                // posting and running.
                if (serviceMap == null) {
                    Log.warn("DB_REALM", String.format(Locale.getDefault(), "'mLogRegularServiceMap' is null in runnable and ignore lazyLog(%s)!", serviceName), true);
                    return;
                }
                try {
                    DbCacheLogRegularService services = null;
                    if (serviceMap.containsKey(serviceName)) {
                        services = serviceMap.get(serviceName);
                    }
                    // The first hit for a cache name creates a service that shares this handler,
                    // so its 30 s flush also runs on the background thread.
                    if (services == null) {
                        services = new DbCacheLogRegularService(serviceName, handler);
                    }
                    services.lazyLog(threadName);
                    serviceMap.put(serviceName, services);
                } catch (Exception e) {
                    Log.error("DB_REALM", String.format(Locale.getDefault(), "lazyLog(%s) exception!", serviceName), e, true);
                }
            }
        });
    }
}
