package com.netease.cc.database.util.recovery;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the failed opens of each realm file and decides when RealmManager should recreate it.
 */
public class RealmRecovery {

    private final Map<String, Integer> failures = new HashMap<>();

    public synchronized void clear() {
        failures.clear();
    }

    /**
     * A realm that may be deleted on an exception is recreated at its first failure; any other
     * realm only once it has failed again, e.g. on the retry after Realm.init.
     */
    public synchronized boolean shouldRecreate(boolean deleteRealmOnException, String realmName,
                                               Exception ex) {
        Integer count = failures.get(realmName);
        count = count == null ? 1 : count + 1;
        failures.put(realmName, count);
        return deleteRealmOnException || count > 1;
    }

    /**
     * A recreated realm starts counting its failures afresh.
     */
    public synchronized void onRecreated(String realmName) {
        failures.remove(realmName);
    }
}
