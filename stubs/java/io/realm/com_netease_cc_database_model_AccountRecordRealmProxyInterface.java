/*
 * Stand-in for the interface Realm's annotation processor generates for the model
 * com.netease.cc.database.model.AccountRecord: the getters of its stored fields.
 */
package io.realm;

public interface com_netease_cc_database_model_AccountRecordRealmProxyInterface {
    String realmGet$uid();

    String realmGet$nickname();

    String realmGet$avatar();

    long realmGet$lastLogin();
}
