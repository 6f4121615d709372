/*
 * Stand-in for Realm's io.realm.ImportFlag, the options of copyToRealm. The app passes none.
 */
package io.realm;

public enum ImportFlag {
}
