/*
 * Stand-in for the interface Realm's annotation processor generates for the model
 * com.netease.cc.database.record.Record: the getters of its stored fields.
 */
package io.realm;

public interface com_netease_cc_database_record_RecordRealmProxyInterface {
    String realmGet$name();

    int realmGet$count();
}
