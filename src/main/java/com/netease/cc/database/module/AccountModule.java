/*
 * Realm module declaration whose annotation names no classes or options.
 */
package com.netease.cc.database.module;

import io.realm.annotations.RealmModule;

@RealmModule
public class AccountModule {
}
