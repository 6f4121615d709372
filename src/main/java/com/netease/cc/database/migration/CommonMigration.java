/*
 * Realm migration whose step 1, as computed by BaseMigration, runs updateIndex and logs any
 * exception from it rather than rethrowing it.
 */
package com.netease.cc.database.migration;

import com.netease.cc.common.log.Log;

import io.realm.DynamicRealm;

public class CommonMigration extends BaseMigration {

    @Override
    int getVersion() {
        return 1;
    }

    private void updateIndex(final DynamicRealm realm) {
    }

    @Override
    public void migrateIndex(final DynamicRealm realm, final int oldVersion) {
        super.migrateIndex(realm, oldVersion);
        if (oldVersion == 1) {
            try {
                updateIndex(realm);
            } catch (Exception e) {
                Log.info("DB_REALM", "common db migrate() updateIndex:" + oldVersion, e, true);
            }
        }
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof CommonMigration;
    }

    /**
     * Returns one value for the whole class, so it agrees with equals, under which all
     * CommonMigration instances are equal.
     */
    @Override
    public int hashCode() {
        return CommonMigration.class.hashCode();
    }
}
