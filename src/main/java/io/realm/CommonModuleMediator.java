/*
 * Maps the two model classes AccountRecord and CommonRecord to their generated proxies,
 * AccountRecordProxy and CommonRecordProxy. Each operation resolves the model class and picks a
 * branch by exact class equality, then calls that proxy's static helper. A class matching neither
 * branch throws the missing-proxy exception. newInstance sets the thread-local object context
 * before building a proxy and clears it in a finally block.
 */
package io.realm;

import com.netease.cc.database.model.AccountRecord;
import com.netease.cc.database.model.CommonRecord;
import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RealmModule
class CommonModuleMediator extends RealmProxyMediator {

    /**
     * Unmodifiable set with exactly the two classes this mediator serves; getModelClasses hands it
     * out directly.
     */
    private static final Set<Class<? extends RealmModel>> modelClasses;
    static {
        Set<Class<? extends RealmModel>> set = new HashSet<Class<? extends RealmModel>>(2);
        set.add(AccountRecord.class);
        set.add(CommonRecord.class);
        modelClasses = Collections.unmodifiableSet(set);
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        checkClass(clazz);

        // Branches compare with equals, so only the exact class is served; a subclass of either
        // model is rejected.
        if (clazz.equals(AccountRecord.class)) {
            return AccountRecordProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(CommonRecord.class)) {
            return CommonRecordProxy.createColumnInfo(schemaInfo);
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // a generated proxy or an instance of the model class itself
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy)
                ? obj.getClass().getSuperclass()
                : obj.getClass());

        // clazz was taken from the superclass when obj is a proxy, so a managed CommonRecordProxy
        // still lands in the CommonRecord branch.
        if (clazz.equals(AccountRecord.class)) {
            // The column info is fetched from the realm's schema and cast to the proxy's own
            // column-info type for that class.
            return clazz.cast(AccountRecordProxy.copyOrUpdate(realm, (AccountRecordProxy.AccountRecordColumnInfo) realm.getSchema().getColumnInfo(AccountRecord.class), (AccountRecord) obj, update, cache, flags));
        } else if (clazz.equals(CommonRecord.class)) {
            // Each branch passes the update flag, cache and import flags through unchanged; the
            // proxy decides whether to copy or update.
            return clazz.cast(CommonRecordProxy.copyOrUpdate(realm, (CommonRecordProxy.CommonRecordColumnInfo) realm.getSchema().getColumnInfo(CommonRecord.class), (CommonRecord) obj, update, cache, flags));
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context belongs to the current thread; it is set before the proxy constructor runs
        // and cleared in finally, so a failed class check does not leave stale row data behind.
        final BaseRealm.RealmObjectContext cache = BaseRealm.objectContext.get();
        try {
            cache.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // checkClass runs after the context is set, so the finally block also clears the
            // context when this check throws.
            checkClass(clazz);

            if (clazz.equals(AccountRecord.class)) {
                return clazz.cast(new AccountRecordProxy());
            } else if (clazz.equals(CommonRecord.class)) {
                return clazz.cast(new CommonRecordProxy());
            }
            throw getMissingProxyClassException(clazz);
        } finally {
            cache.clear();
        }
    }

    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(AccountRecord.class)) {
            // Internal names differ from the Java names: AccountRecord is stored as "AppConfig"
            // and CommonRecord as "Cache".
            return "AppConfig";
        } else if (clazz.equals(CommonRecord.class)) {
            return "Cache";
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // A fresh map with one entry per served class is built on every call.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> map = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(2);
        map.put(AccountRecord.class, AccountRecordProxy.getExpectedObjectSchemaInfo());
        map.put(CommonRecord.class, CommonRecordProxy.getExpectedObjectSchemaInfo());
        return map;
    }

    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // a generated proxy or an instance of the model class itself
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy)
                ? object.getClass().getSuperclass()
                : object.getClass());

        // Dispatch follows the same class resolution as copyOrUpdate; the cache map is handed to
        // the proxy's insert as is.
        if (clazz.equals(AccountRecord.class)) {
            AccountRecordProxy.insert(realm, (AccountRecord) object, cache);
        } else if (clazz.equals(CommonRecord.class)) {
            CommonRecordProxy.insert(realm, (CommonRecord) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return modelClasses;
    }

    @Override
    public boolean transformerApplied() {
        // Always true; the value does not depend on the model classes.
        return true;
    }

}
