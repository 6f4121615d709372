/*
 * Stand-in for Realm's io.realm.CompactOnLaunchCallback: decides from a realm file's total and
 * used size whether to compact it when it is opened.
 */
package io.realm;

public interface CompactOnLaunchCallback {
    boolean shouldCompact(long totalBytes, long usedBytes);
}
