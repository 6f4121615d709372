/*
 * Holds three per-thread maps of reference counts, one for each of the element types x, q and
 * RealmModel. Each map is keyed by object identity. The thread-local wrappers create a map lazily
 * on a thread's first access, so threads never share counts. All instances of this class compare
 * equal and share one hash code.
 */
package io.realm.a;

import io.reactivex.BackpressureStrategy;
import io.realm.RealmModel;
import io.realm.q;
import io.realm.x;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Keeps per-thread reference counts, keyed by identity.
 */
public class a_2 implements b {

    /**
     * Backpressure strategy kept as a class-wide constant; LATEST keeps only the newest pending
     * item when the consumer falls behind.
     */
    private static final BackpressureStrategy defaultStrategy = BackpressureStrategy.LATEST;

    /**
     * IdentityHashMap compares keys by reference, so two distinct objects that are equal still get
     * separate counts.
     */
    private static class RefCountMap<K> {
        private final Map<K, Integer> refCounts = new IdentityHashMap<K, Integer>();
    }

    /**
     * initialValue delegates to createCache, so each thread gets its own empty map the first time
     * it calls get.
     */
    private ThreadLocal<RefCountMap<x>> objectCache =
            new ThreadLocal<RefCountMap<x>>() {
                protected RefCountMap<x> createCache() {
                    return new RefCountMap<x>();
                }

                @Override protected RefCountMap<x> initialValue() {
                    return createCache();
                }
            };

    private ThreadLocal<RefCountMap<q>> listCache =
            new ThreadLocal<RefCountMap<q>>() {
                protected RefCountMap<q> createCache() {
                    return new RefCountMap<q>();
                }

                @Override protected RefCountMap<q> initialValue() {
                    return createCache();
                }
            };

    private ThreadLocal<RefCountMap<RealmModel>> modelCache =
            new ThreadLocal<RefCountMap<RealmModel>>() {
                protected RefCountMap<RealmModel> createCache() {
                    return new RefCountMap<RealmModel>();
                }

                @Override protected RefCountMap<RealmModel> initialValue() {
                    return createCache();
                }
            };

    @Override
    public boolean equals(Object other) {
        // Any two instances are equal because no instance state takes part in the comparison.
        return other instanceof a_2;
    }

    @Override
    public int hashCode() {
        // A constant hash matches the equals rule above, since all instances compare equal.
        return 37;
    }
}
