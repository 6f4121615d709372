/*
 * Callback that cacheAll invokes once for each non-null entry it stores, while holding the cache
 * manager's lock.
 */
package com.netease.cc.database.util.cache;

public interface CacheEntryListener {

    void onEntry(Object key, Object value);

}
