/*
 * Maps the one model class, Record, to its generated RecordProxy for the Realm runtime. Each
 * operation first works out or checks the requested class, then calls the matching static helper
 * on RecordProxy. Any other class ends in the exception from getMissingProxyClassException.
 * newInstance fills the thread-local object context before it builds a proxy and clears it
 * afterwards.
 */
package io.realm;

import com.netease.cc.database.record.Record;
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
class AccountModuleMediator extends RealmProxyMediator {

    /**
     * Fixed set of classes this mediator serves; it has one entry and is wrapped unmodifiable so
     * callers cannot add to it.
     */
    private static final Set<Class<? extends RealmModel>> modelClasses;
    static {
        Set<Class<? extends RealmModel>> set = new HashSet<Class<? extends RealmModel>>(1);
        set.add(Record.class);
        modelClasses = Collections.unmodifiableSet(set);
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        checkClass(clazz);

        // Only an exact class match is accepted, so a subclass of Record falls through to the
        // missing-proxy exception.
        if (clazz.equals(Record.class)) {
            return RecordProxy.createColumnInfo(schemaInfo);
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

        // clazz is the model class even when obj is already managed: for a RecordProxy instance
        // the superclass, Record, was taken above.
        if (clazz.equals(Record.class)) {
            // Column info comes from the realm's own schema and is cast to the proxy's column-info
            // type, so the schema must have been built through createColumnInfo for Record.
            return clazz.cast(RecordProxy.copyOrUpdate(realm, (RecordProxy.RecordColumnInfo) realm.getSchema().getColumnInfo(Record.class), (Record) obj, update, cache, flags));
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context is per thread; it is filled before the proxy is constructed and cleared in
        // finally, so it is reset even when checkClass or the class match throws.
        final BaseRealm.RealmObjectContext cache = BaseRealm.objectContext.get();
        try {
            cache.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(Record.class)) {
                return clazz.cast(new RecordProxy());
            }
            throw getMissingProxyClassException(clazz);
        } finally {
            cache.clear();
        }
    }

    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(Record.class)) {
            // The stored internal name differs from the Java class name; Record is kept under
            // "UserCareList".
            return "UserCareList";
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // A new map is built on each call, so callers may change the result without affecting
        // later calls.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> map = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(1);
        map.put(Record.class, RecordProxy.getExpectedObjectSchemaInfo());
        return map;
    }

    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // a generated proxy or an instance of the model class itself
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy)
                ? object.getClass().getSuperclass()
                : object.getClass());

        // Same proxy-to-model class resolution as copyOrUpdate; unknown classes throw instead of
        // being skipped.
        if (clazz.equals(Record.class)) {
            RecordProxy.insert(realm, (Record) object, cache);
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
        // Reports true without checking any condition.
        return true;
    }

}
