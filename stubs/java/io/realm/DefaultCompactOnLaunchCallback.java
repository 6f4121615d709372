/*
 * Stand-in for Realm's io.realm.DefaultCompactOnLaunchCallback: an in-memory store has nothing to
 * compact.
 */
package io.realm;

public class DefaultCompactOnLaunchCallback implements CompactOnLaunchCallback {

    @Override
    public boolean shouldCompact(long totalBytes, long usedBytes) {
        return false;
    }
}
