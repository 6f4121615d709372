/*
 * Keys whose app config values saveToPreferences also writes into shared preferences.
 */
package com.netease.cc.database.util.cache;

public interface AppConfigKeys {

    String[] KEYS = {};
}
