package com.netease.cc;

import io.realm.m;
import io.realm.t;
import io.realm.w;
import io.realm.x;

import java.util.List;

public abstract class RealmBatchDeleter<T extends t> {

    /**
     * Returns 0 for a null realm or a null or empty list. Null entries are skipped, and only calls
     * that returned normally are counted.
     */
    public int deleteAll(m realm, List<T> allData) {
        int deletedCount = 0;
        if (realm != null && allData != null && !allData.isEmpty()) {
            for (T data : allData) {
                if (data == null) {
                    continue;
                }
                // Each item is caught on its own, so one failure doesn't stop the rest.
                try {
                    realm.a(data);
                    deletedCount++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return deletedCount;
    }

    public int deleteResults(w<T> result) {
        if (result == null) {
            return 0;
        }
        int deletedCount = 0;
        // The returned count is the list size read here, before any per-item call.
        final x<T> objList = result.a();
        if (objList != null && !objList.isEmpty()) {
            deletedCount = objList.size();
            for (T data : objList) {
                try {
                    data.f();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return deletedCount;
    }
}
