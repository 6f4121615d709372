/*
 * Realm compact-on-launch callback that keeps the default size-based compaction decision and adds
 * equality based on its key string.
 */
package com.netease.cc.database.util;

import io.realm.DefaultCompactOnLaunchCallback;

public class CompactionKey extends DefaultCompactOnLaunchCallback {

    private String key;

    public CompactionKey(String value) {
        this.key = value;
    }

    @Override
    public boolean equals(final Object obj) {
        // Equals only a CompactionKey with the same non-null key, so two null keys never match;
        // other types fall back to superclass equality.
        return obj instanceof CompactionKey ? key != null && key.equals(((CompactionKey) obj).key) : super.equals(obj);
    }

    @Override
    public boolean shouldCompact(final long totalBytes, final long usedBytes) {
        return super.shouldCompact(totalBytes, usedBytes);
    }
}
