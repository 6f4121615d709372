/*
 * Stand-in for Realm's io.realm.RealmObject: a storable object that remembers the in-memory store
 * its managed copy lives in, so it can remove itself from it.
 */
package io.realm;

import java.util.List;

public abstract class RealmObject implements RealmModel {

    /**
     * The objects of the realm this object was copied into; null while unmanaged.
     */
    transient List<RealmModel> store;

    public void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Only objects stored in a Realm can be deleted.");
        }
        Realm.remove(store, this);
    }
}
