/*
 * Stand-in for Realm's io.realm.RealmModel: the marker of a class that a realm can store.
 */
package io.realm;

public interface RealmModel {
}
