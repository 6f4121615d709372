/*
 * Bulk insert and delete helpers for Realm objects that return how many items they handled;
 * neither begins nor commits a transaction, so both depend on the caller already being inside a
 * Realm write transaction.
 */
package com.netease.cc;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.List;

public abstract class RealmBatchDeleter<T extends RealmObject> {

    /**
     * Counts only inserts that did not throw; null elements are skipped, and a null realm or a
     * null or empty list returns 0.
     */
    public int insertAll(Realm realm, List<T> allData) {
        int deletedCount = 0;
        if (realm != null && allData != null && !allData.isEmpty()) {
            for (T data : allData) {
                if (data == null) {
                    continue;
                }
                try {
                    realm.insert(data);
                    deletedCount++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return deletedCount;
    }

    public int deleteResults(RealmQuery<T> result) {
        if (result == null) {
            return 0;
        }
        int deletedCount = 0;
        final RealmResults<T> objList = result.findAll();
        if (objList != null && !objList.isEmpty()) {
            // The size is taken before deleting, so objects whose deletion throws are still
            // counted.
            deletedCount = objList.size();
            for (T data : objList) {
                try {
                    data.deleteFromRealm();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return deletedCount;
    }
}
