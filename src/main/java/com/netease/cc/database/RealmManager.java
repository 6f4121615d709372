/*
 * Lazily created singleton that opens Realm instances. getAccountRealm2 opens the fixed
 * "cc-common.realm" file with the common module and migration. getCommonRealm2 opens "<uid>.realm"
 * with the account module and returns null when no user is logged in. Each open takes a
 * RealmConfiguration cached per file name and calls Realm.getInstance under the manager's lock. On
 * failure, the recovery helper either reopens the file with a configuration that deletes it if a
 * migration is needed, or Realm.init runs once and the open is retried. reset clears the cache,
 * the recovery state and the init flag, and drops the singleton.
 */
package com.netease.cc.database;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.netease.cc.common.log.Log;
import com.netease.cc.database.migration.AccountMigration;
import com.netease.cc.database.migration.CommonMigration;
import com.netease.cc.database.module.AccountModule;
import com.netease.cc.database.module.CommonModule;
import com.netease.cc.database.util.CompactionKey;
import com.netease.cc.database.util.cache.DbConfigCache;
import com.netease.cc.database.util.recovery.RealmRecovery;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.prefs.UserSettings;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class RealmManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built manager to
     * other threads.
     */
    private static volatile RealmManager instance;
    /**
     * Records whether Realm.init has run; reset sets it back to false so the next initRealm calls
     * Realm.init again.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    public static RealmManager getInstance() {
        if (instance == null) {
            synchronized (RealmManager.class) {
                if (instance == null) {
                    instance = new RealmManager();
                }
            }
        }
        return instance;
    }

    private static final String TAG = "DB_REALM";
    /**
     * Keyed by Realm file name; each entry is built once by getRealmConfiguration2 and then reused
     * for every open of that file.
     */
    private Map<String, RealmConfiguration> realmConfigs;
    private RealmRecovery realmRecovery = new RealmRecovery();

    private RealmManager() {
        realmConfigs = Collections.synchronizedMap(new HashMap<String, RealmConfiguration>(5));
    }

    /**
     * Does not close Realm instances already handed out; later getInstance calls build a fresh
     * manager with an empty cache.
     */
    public static void reset() {
        if (instance != null) {
            if (instance.realmConfigs != null) {
                instance.realmConfigs.clear();
            }

            if (instance.realmRecovery != null) {
                instance.realmRecovery.clear();
            }

            if (initialized != null) {
                initialized.set(false);
            }

            instance = null;
        }

        // Runs even when no instance exists.
        DbConfigCache.destroy();
    }

    @Nullable
    public Realm getAccountRealm2() {
        // true selects "cc-common.realm" and, through getRealm, the common module and migration.
        String defuleRealmFileName = RealmManager.getDefaultRealmFileName(true);
        return getRealm(true, defuleRealmFileName);
    }

    @Nullable
    public Realm getCommonRealm2() {
        // A null name means nobody is logged in; false selects the account module and migration.
        String userRealmFileName = RealmManager.getUserRealmFileName(true);
        if (userRealmFileName != null) {
            return getRealm(false, userRealmFileName);
        }
        return null;
    }

    @Nullable
    private Realm getRealm(boolean deleteRealmOnException, @NonNull String realmName) {
        Realm realm = null;
        try {
            RealmConfiguration config = getRealmConfiguration2(deleteRealmOnException, realmName);
            realm = openRealm(config);
        } catch (Exception ex) {
            realm = getRealmWithRecovery(deleteRealmOnException, realmName, ex);
        }
        return realm;
    }

    /**
     * Retries opening the realm, recreating it when the recovery helper asks for it.
     *
     * @param deleteRealmOnException true for the common realm, false for the account realm
     * @param realmName              realmName
     * @param ex                     exception that open realm exception
     */
    @Nullable
    private Realm getRealmWithRecovery(boolean deleteRealmOnException, @NonNull String realmName, Exception ex) {
        Realm realm = null;

        if (realmRecovery.shouldRecreate(deleteRealmOnException, realmName, ex)) {
            realm = restoreRealm(deleteRealmOnException, realmName, ex);
        } else {
            try {
                initRealm(AppContext.getInstance());
                RealmConfiguration config = getRealmConfiguration2(deleteRealmOnException, realmName);
                realm = openRealm(config);
            } catch (Exception ex2) {
                if (realmRecovery.shouldRecreate(deleteRealmOnException, realmName, ex2)) {
                    realm = restoreRealm(deleteRealmOnException, realmName, ex2);
                } else {
                    // The flag alone decides the label, so true is logged as "getCommonRealm()".
                    String type = deleteRealmOnException ? "getCommonRealm()" : "getAccountRealm()";
                    String part1 = String.format(Locale.getDefault(), "try %s exception", type);
                    Log.error(TAG, part1, ex2, true);
                }
            }
        }

        return realm;
    }

    @Nullable
    private Realm openRealm(RealmConfiguration config) {
        if (config == null) {
            return null;
        }
        Realm realm = null;
        synchronized (this) {
            System.currentTimeMillis();

            realm = Realm.getInstance(config);

        }
        return realm;
    }

    @Nullable
    private Realm restoreRealm(boolean deleteRealmOnException, @NonNull String realmName, Exception ex) {
        String part1 = String.format(Locale.getDefault(), "restoreAndGetRealm %s", realmName);
        Log.info(TAG, part1, true);
        Realm realm = null;
        try {
            initRealm(AppContext.getInstance());
            RealmConfiguration config = createConfiguration(deleteRealmOnException, true, realmName);
            realm = openRealm(config);
            // Reached only when opening did not throw, so the recovery helper hears only of
            // recreations that succeeded.
            realmRecovery.onRecreated(realmName);
            part1 = String.format(Locale.getDefault(), "restoreAndGetRealm recreate %s success", realmName);
            Log.info(TAG, part1, true);
        } catch (Exception e) {
            part1 = String.format(Locale.getDefault(), "restoreAndGetRealm %s", realmName);
            Log.error(TAG, part1, e, true);
        }
        return realm;
    }

    /**
     * Double-checked lookup: the second check inside the lock keeps two threads from both creating
     * an entry for the same name. Callers pass their deleteRealmOnException flag as isCommon.
     */
    private RealmConfiguration getRealmConfiguration2(boolean isCommon, @NonNull String realmName) {
        RealmConfiguration rs = null;
        if (realmConfigs.containsKey(realmName) && realmConfigs.get(realmName) != null) {
            rs = realmConfigs.get(realmName);
        } else {
            synchronized (this) {
                if (realmConfigs.containsKey(realmName) && realmConfigs.get(realmName) != null) {
                    rs = realmConfigs.get(realmName);
                    String msg = String.format(Locale.getDefault(), "getRealmConfiguration(%s) enter " +
                            "synchronized block but get realm config. ", realmName);
                    Log.info(TAG, msg, true);
                } else {
                    // Passing false means cached configurations never delete the file on a
                    // migration.
                    rs = createConfiguration(isCommon, false, realmName);
                    if (rs != null) {
                        realmConfigs.put(realmName, rs);
                    }
                }
            }
        }
        return rs;
    }

    private RealmConfiguration createConfiguration(boolean isCommon, boolean initIfMustOnRecreate,
                                  @NonNull String realmName) {
        // Every file uses schema version 1. A CompactionKey built from the file name is the
        // compaction callback, and isCommon picks both the module and the migration.
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder()
                .name(realmName)
                .schemaVersion(1L)
                .modules(isCommon ? new CommonModule() : new AccountModule())
                .compactOnLaunch(new CompactionKey(realmName))
                .migration(isCommon ? new CommonMigration() : new AccountMigration());

        // Only the recreate path calls builder.deleteRealmIfMigrationNeeded().
        if (initIfMustOnRecreate) {
            builder.deleteRealmIfMigrationNeeded();
        }

        return builder.build();
    }

    /**
     * get default realm file name
     *
     * @param isCommon true: cc-common.realm , false: cc-common.db
     */
    public static String getDefaultRealmFileName(boolean isCommon) {
        String realmName = isCommon ? "cc-common.realm" : "cc-common.db";
        return realmName;
    }

    /**
     * 获取用户的数据库文件名称
     *
     * @param isCommon true:uid.realm, false: uid.db
     * @return can be null if user doesn't login account
     */
    @Nullable
    public static String getUserRealmFileName(boolean isCommon) {

        // A blank, null or "0" session id counts as logged out and gives null; a session id of
        // "12345" gives "12345.realm" or "12345.db".
        String uid = UserSettings.getUserSessionId();
        boolean isLogin = !StringUtils.isBlankOrNull(uid) && !"0".equals(uid);
        String appendix = isCommon ? "%s.realm" : "%s.db";
        return isLogin ? String.format(Locale.getDefault(), appendix, uid) : null;

    }

    /**
     * The flag is checked without the class lock first, then again with it, so Realm.init runs for
     * only one thread until reset clears the flag.
     */
    public static void initRealm(Context con) {
        if (initialized.get() == false) {
            Log.info(TAG, "initDB() pre synchronized", true);
            synchronized (RealmManager.class) {
                if (initialized.get() == false) {
                    initialized.set(true);
                    Log.info(TAG, "initDB()", true);
                    Realm.init(con);
                    Log.info(TAG, "initDB() done", true);
                }
            }
        }
    }

    /**
     * Skips null or already closed instances; an exception from close is logged and not rethrown.
     */
    public static void closeRealm(Realm realm) {
        if (realm != null && !realm.isClosed()) {
            try {
                realm.close();
            } catch (Exception e) {
                Log.error(TAG, "close realm exception", e, true);
            }

        }
    }

}
