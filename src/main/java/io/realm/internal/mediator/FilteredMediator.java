/*
 * Wraps one delegate mediator and limits it to a chosen subset of its model classes. The
 * constructor keeps only the allowed classes that the delegate also lists. Every per-class call
 * checks membership through e before forwarding to the delegate. The schema map and model classes
 * are narrowed to that subset.
 */
package io.realm.internal.mediator;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.Util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mediator that acts as a filter for another mediator.
 * <p>
 * Only the allowed model classes that the other mediator also knows are passed along to it;
 * any other class is rejected with an {@link IllegalArgumentException}.
 */
public class FilteredMediator extends RealmProxyMediator{

    private final RealmProxyMediator a;
    /**
     * Allowed classes intersected with the delegate's; for delegate classes {AccountRecord,
     * CommonRecord} and allowed {CommonRecord, Record}, this holds {CommonRecord}.
     */
    private final Set<Class<? extends RealmModel>> b;

    public FilteredMediator(RealmProxyMediator delegate, Collection<Class<? extends RealmModel>> allowedClasses) {
        this.a = delegate;
        Set<Class<? extends RealmModel>> copy = new HashSet<>();
        // With a null delegate the set stays empty, so every class check fails; allowedClasses is
        // iterated only when a delegate exists.
        if (delegate != null) {
            Set<Class<? extends RealmModel>> delegateClasses = delegate.getModelClasses();
            for (Class<? extends RealmModel> clazz : allowedClasses) {
                if (delegateClasses.contains(clazz)) {
                    copy.add(clazz);
                }
            }
        }
        this.b = Collections.unmodifiableSet(copy);
    }

    /**
     * Membership check shared by the per-class methods; it throws IllegalArgumentException before
     * the delegate is reached.
     */
    private void e(Class<? extends RealmModel> clazz) {
        if (!b.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo mutableRealmSchema) {
        e(clazz);
        return a.createColumnInfo(clazz, mutableRealmSchema);
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Proxies are mapped back to their model class so a managed object passes the same check
        // as an unmanaged one.
        e(Util.getOriginalModelClass(obj.getClass()));
        return a.copyOrUpdate(realm, obj, update, cache, flags);
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        e(clazz);
        return a.newInstance(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    protected String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        e(clazz);
        return a.getSimpleClassName(clazz);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> map = new HashMap<>();
        // The delegate's full map is built and then filtered, so a class outside the subset never
        // appears in the result.
        for (Map.Entry<Class<? extends RealmModel>, OsObjectSchemaInfo> entry : a.getExpectedObjectSchemaInfoMap().entrySet()) {
            if (b.contains(entry.getKey())) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        e(Util.getOriginalModelClass(object.getClass()));
        a.insert(realm, object, cache);
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        // The frozen subset from the constructor, not the delegate's set.
        return b;
    }

    @Override
    public boolean transformerApplied() {
        // Without a delegate nothing is forwarded, so the check reports true.
        if (a == null) {
            return true;
        }
        return a.transformerApplied();
    }
}
