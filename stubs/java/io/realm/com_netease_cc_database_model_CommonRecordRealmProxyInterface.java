/*
 * Stand-in for the interface Realm's annotation processor generates for the model
 * com.netease.cc.database.model.CommonRecord: the getters of its stored fields.
 */
package io.realm;

public interface com_netease_cc_database_model_CommonRecordRealmProxyInterface {
    String realmGet$title();

    String realmGet$summary();

    String realmGet$link();

    long realmGet$updatedAt();
}
