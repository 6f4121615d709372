/*
 * Holds named LruCache instances, each created on the first put or cacheAll for its name. put adds
 * one entry; cacheAll replaces a cache's contents and reports each stored entry to a listener;
 * remove drops a whole named cache. destroy evicts everything and discards the singleton, so the
 * next getInstance starts empty. Writes lock on the instance, while get relies on the synchronized
 * map and on LruCache's own locking.
 */
package com.netease.cc.database.util.cache;

import android.util.LruCache;

import com.netease.cc.common.log.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 缓存管理类
 */
class DbLruCacheManager {

    private static volatile DbLruCacheManager instance;
    /**
     * Maps cache name to cache; the map is synchronized because get reads it without the instance
     * lock.
     */
    private Map<String, LruCache<Object, Object>> caches;

    private DbLruCacheManager() {
        caches = Collections.synchronizedMap(new HashMap<String, LruCache<Object, Object>>(4));
    }

    public static DbLruCacheManager getInstance() {
        if (instance == null) {
            synchronized (DbLruCacheManager.class) {
                if (instance == null) {
                    instance = new DbLruCacheManager();
                }
            }
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance == null || instance.caches == null) {
            return;
        }
        Log.info("DB_REALM", String.format(Locale.getDefault(), "%s destroy", DbLruCacheManager.class.getSimpleName()), true);
        for (Map.Entry<String, LruCache<Object, Object>> entry : instance.caches.entrySet()) {
            LruCache<Object, Object> c = entry.getValue();
            if (c != null) {
                c.evictAll();
            }
        }
        instance.caches.clear();
        instance = null;
    }

    /**
     * sizeOf adds the default-charset byte lengths of key.toString() and value.toString(). For
     * example, key "ab" with value "xyz" costs 5. When a put pushes the total past 1024 * 1024,
     * the least recently used entries are evicted.
     */
    private LruCache createCache() {
        return new LruCache<Object, Object>(1024 * 1024) {
            @Override
            protected int sizeOf(Object key, Object value) {
                return key.toString().getBytes().length + value.toString().getBytes().length;
            }
        };
    }

    /**
     * Returns null when the named cache does not exist or lacks the key; a hit also marks the
     * entry as most recently used.
     */
    protected Object get(String cacheName, Object key) {
        if (caches.get(cacheName) == null) {
            return null;
        }
        LruCache cache = caches.get(cacheName);
        return cache != null ? cache.get(key) : null;
    }

    /**
     * Drops the cache object without calling evictAll; the next put or cacheAll under this name
     * creates a fresh cache.
     */
    protected void remove(String cacheName) {
        synchronized (this) {
            caches.remove(cacheName);
            Log.info("DB_REALM", String.format(Locale.getDefault(), "clear %s cache data", cacheName), true);
        }
    }

    protected void put(String cacheName, Object key, Object value) {
        if (key == null || value == null) {
            return;
        }
        synchronized (this) {
            LruCache<Object, Object> cache;
            if (caches.get(cacheName) != null) {
                cache = caches.get(cacheName);
                cache.put(key, value);
                return;
            }
            cache = createCache();
            cache.put(key, value);
            caches.put(cacheName, cache);
        }
    }

    protected void cacheAll(final String cacheName, Map datas, final CacheEntryListener l) {
        if (datas == null || datas.isEmpty() || caches == null) {
            return;
        }
        synchronized (this) {
            long startTime = System.currentTimeMillis();
            LruCache<Object, Object> cache;
            if (caches.get(cacheName) == null) {
                cache = createCache();
                caches.put(cacheName, cache);
            } else {
                cache = caches.get(cacheName);
                if (cache == null) {
                    Log.warn("DB_REALM", String.format(Locale.getDefault(), "cacheAll '%s' error!", cacheName), true);
                    return;
                }
                // Existing entries are evicted first, so after cacheAll the cache holds only the
                // new data.
                cache.evictAll();
            }
            for (Object key : datas.keySet()) {
                Object value = datas.get(key);
                if (key == null || value == null) {
                    continue;
                }
                cache.put(key, value);
                // The listener runs under the instance lock, once per stored entry, in the input
                // map's iteration order.
                if (l != null) l.onEntry(key, value);
            }
            long useTime = System.currentTimeMillis() - startTime;
            // count is the input size, including any skipped null entries. size is the cache's
            // total sizeOf, which shrinks if entries were evicted past the budget.
            int count = datas.size();
            long mem = cache.size();
            Log.info("DB_REALM", String.format(Locale.getDefault(), "cacheAll count:%d, time:%d(ms), size:%d(byte), %s",
                    count, useTime, mem, Thread.currentThread().getName()), true);
        }
    }
}
