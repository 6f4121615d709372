/*
 * Stand-in for Realm's io.realm.RealmConfiguration: names the in-memory store a Realm opens. A store
 * lives only as long as the process, so there is never an older schema to migrate.
 */
package io.realm;

public class RealmConfiguration {

    final String name;

    RealmConfiguration(Builder builder) {
        name = builder.name;
    }

    public static class Builder {

        private String name;

        public Builder() {
        }

        public Builder name(String filename) {
            name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        /**
         * Any class can be stored, so the modules are not kept.
         */
        public Builder modules(Object baseModule, Object... additionalModules) {
            return this;
        }

        /**
         * An in-memory store has no file to compact, so the callback is not kept.
         */
        public Builder compactOnLaunch(CompactOnLaunchCallback compactOnLaunch) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
