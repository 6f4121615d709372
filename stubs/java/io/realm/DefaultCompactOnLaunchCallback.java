/*
 * Stand-in for Realm's io.realm.DefaultCompactOnLaunchCallback: compacts a file larger than 50 MiB
 * of which less than half is in use.
 */
package io.realm;

public class DefaultCompactOnLaunchCallback implements CompactOnLaunchCallback {

    private static final long THRESHOLD_BYTES = 50L * 1024 * 1024;

    @Override
    public boolean shouldCompact(long totalBytes, long usedBytes) {
        return totalBytes > THRESHOLD_BYTES && usedBytes * 2 < totalBytes;
    }
}
