/*
 * Realm calls migrate with the stored and target schema versions. Both are logged, and the stored
 * version is rebased so that getVersion becomes step 1; for example, getVersion 1 with stored
 * version 3 gives step 3.
 */
package com.netease.cc.database.migration;

import com.netease.cc.common.log.Log;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

import java.util.Locale;

abstract class BaseMigration implements RealmMigration {

    abstract int getVersion();

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        Log.info("DB_REALM", String.format(Locale.getDefault(), "db migrate %d==>%d, %s", oldVersion, newVersion, getClass().getSimpleName()), true);
        // translate the schema version into this migration's step index
        migrateIndex(realm, Long.valueOf(oldVersion - getVersion() + 1).intValue());
    }

    /**
     * Only logs the step; subclass overrides call this first and then act on their own step.
     */
    void migrateIndex(final DynamicRealm realm, final int oldVersion) {
        Log.info("DB_REALM", String.format(Locale.getDefault(), "migrate updateIndex:%d", oldVersion), true);
    }
}
