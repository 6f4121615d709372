/*
 * Stand-in for Realm's io.realm.RealmMigration: called when a realm is opened with a schema
 * version newer than the one it was stored with.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
