/*
 * Stand-in for Realm's io.realm.RealmResults: the objects a query found, taken when findAll ran.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final List<RealmModel> store;
    private final List<E> objects;

    RealmResults(List<RealmModel> store, List<E> objects) {
        this.store = store;
        this.objects = objects;
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /**
     * Removes the found objects from the realm, leaving these results empty; false when there was
     * nothing to remove.
     */
    public boolean deleteAllFromRealm() {
        if (objects.isEmpty()) {
            return false;
        }
        for (E object : objects) {
            Realm.remove(store, object);
        }
        objects.clear();
        return true;
    }
}
