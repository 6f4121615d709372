/*
 * Stand-in for Realm's io.realm.DynamicRealm, the schema-less handle a RealmMigration receives.
 * The app's migrations only pass it on, so it carries nothing.
 */
package io.realm;

public class DynamicRealm {
    DynamicRealm() {
    }
}
