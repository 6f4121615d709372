/*
 * Stores integer uids in the common Realm as Record rows, each uid kept in the record's count
 * field. Every write opens the realm, returns quietly if none is available, runs one transaction
 * and closes the realm afterwards. Reads copy the values out before closing. toUidEntities and
 * toUidList convert between uid lists and records for these methods.
 */
package com.netease.cc.utils;

import com.netease.cc.database.RealmManager;
import com.netease.cc.database.record.Record;
import com.netease.cc.database.record.RecordList;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UidRealmUtils {

    public UidRealmUtils() {
    }

    public static List<Record> toUidEntities(List<Integer> uids) {
        // Null or empty input gives an immutable empty list, so callers must not add to it.
        if (uids != null && !uids.isEmpty()) {
            List<Record> list = new ArrayList<>();
            for (Integer uid : uids) {
                Record entity = new Record();
                entity.setCountValue(uid);
                list.add(entity);
            }
            return list;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * 清空
     */
    public static void clearAll() {
        // Clears the Record table in the common realm, not the account realm.
        deleteAll(false, Record.class);
    }

    public static void saveUid(final int uid) {
        Realm realm = RealmManager.getInstance().getCommonRealm2();
        if (realm == null) return;
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm1) {
                // Deleting rows with the same count before inserting keeps a uid from appearing
                // twice, so saving 5 twice leaves one row.
                RealmQuery<Record> query = realm1.where(Record.class)
                        .equalTo("count", Integer.valueOf(uid));
                RecordList eduList = new RecordList();
                eduList.deleteResults(query);

                Record uidEntity = new Record();
                uidEntity.setCountValue(uid);
                realm1.copyToRealm(uidEntity, new ImportFlag[0]);
            }
        });

        // Closed after executeTransaction returns, which runs the block synchronously on this
        // thread.
        RealmManager.closeRealm(realm);
    }

    public static void saveUids(ArrayList<Integer> uids) {
        Realm realm = RealmManager.getInstance().getCommonRealm2();
        if (realm == null) {
            return;
        }
        // No delete step comes before the insert here, unlike saveUid.
        final List<Record> entities = toUidEntities(uids);
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                new RecordList().insertAll(realm, entities);
            }
        });

        RealmManager.closeRealm(realm);
    }

    /**
     * 删除全部数据
     */
    private static void deleteAll(boolean account, final Class<? extends io.realm.RealmObject>
            clazz) {
        final Realm realm;
        // account picks the account realm; otherwise the common realm is used.
        if (account) {
            realm = RealmManager.getInstance().getAccountRealm2();
        } else {
            realm = RealmManager.getInstance().getCommonRealm2();
        }
        if (realm == null) {
            return;
        }

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm1) {
                // Deletes every row of the given class in one transaction.
                realm1.where(clazz).findAll().deleteAllFromRealm();
            }
        });

        RealmManager.closeRealm(realm);
    }

    /**
     * 获取全部uid
     */
    public static ArrayList<Integer> getUids() {
        ArrayList<Integer> uids = new ArrayList<>();
        Realm realm = RealmManager.getInstance().getCommonRealm2();
        if (realm == null) {
            return uids;
        }
        // RealmResults are only valid while the realm is open, so the values are copied into a
        // plain list before closing.
        RealmResults<Record> realmResults = realm.where(Record.class).findAll();

        if (realmResults != null && realmResults.size() > 0) {
            uids = UidRealmUtils.toUidList(realmResults);
        }

        RealmManager.closeRealm(realm);
        return uids;
    }

    public static ArrayList<Integer> toUidList(List<Record> entities) {
        ArrayList<Integer> uids = new ArrayList<>();
        if (entities != null && !entities.isEmpty()) {
            for (Record entity : entities) {
                if (entity != null) {
                    // Null entries are skipped rather than written as a value.
                    uids.add(entity.getCountValue());
                }
            }
        }
        return uids;
    }

    public static void deleteUid(final int uid) {
        Realm realm = RealmManager.getInstance().getCommonRealm2();
        if (realm == null) {
            return;
        }

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm1) {
                // Same deletion as in saveUid, without the re-insert.
                RealmQuery<Record> query = realm1.where(Record.class)
                        .equalTo("count", Integer.valueOf(uid));
                RecordList eduList = new RecordList();
                eduList.deleteResults(query);
            }
        });

        RealmManager.closeRealm(realm);
    }
}
