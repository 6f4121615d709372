/*
 * Combines several mediators into one by routing each model class to the mediator that declared
 * it. The constructor builds a class-to-mediator routing map and, alongside it, a name-to-class
 * map used only to detect clashing internal names. Every per-class operation goes through the
 * lookup helper e, which throws a RealmException for a class no mediator declared. Schema info,
 * model classes and the transformer flag are combined across all members.
 */
package io.realm.internal.mediator;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mediator that delegates each model class to the registered mediator that holds it.
 * <p>
 * The {@link #getModelClasses()} method joins the model classes of all registered mediators,
 * and two different model classes may not share the same internal name.
 */
public class CompositeMediator extends RealmProxyMediator {

    // Just used locally to double check if there is no clashes for Realm model names.
    private final Map<String /*internalName*/, Class<? extends RealmModel>> b = new HashMap<String, Class<? extends RealmModel>>();
    /**
     * Routing map from model class to its owning mediator; it is frozen as unmodifiable at the end
     * of the constructor.
     */
    private final Map<Class<? extends RealmModel>, RealmProxyMediator> a;

    /**
     * With the account and common mediators, Record maps to "UserCareList", AccountRecord to
     * "AppConfig" and CommonRecord to "Cache"; with no shared names, all three classes are routed.
     */
    public CompositeMediator(RealmProxyMediator... mediators) {
        Map<Class<? extends RealmModel>, RealmProxyMediator> localMap = new HashMap<>();
        // A null array yields an empty routing map, so every later lookup fails.
        if (mediators != null) {
            for (RealmProxyMediator m : mediators) {
                for (Class<? extends RealmModel> clazz : m.getModelClasses()) {
                    String internalClassName = m.getSimpleClassName(clazz);
                    Class previousClass = b.get(internalClassName);
                    // The same class listed by two mediators is not a clash; the later mediator
                    // simply replaces the earlier one as its owner.
                    if (previousClass != null && !previousClass.equals(clazz)) {
                        throw new IllegalStateException(String.format(
                                "It is not allowed for two different model classes to share the same internal name in Realm. " +
                                        "The classes %s and %s are being included from the modules '%s' and '%s' and they " +
                                        "share the same internal name '%s'.",
                                previousClass, clazz, localMap.get(previousClass), m, internalClassName));
                    }
                    // Both maps are updated only after the clash check passes.
                    localMap.put(clazz, m);
                    b.put(internalClassName, clazz);
                }
            }
        }
        a = Collections.unmodifiableMap(localMap);
    }

    /**
     * Single lookup used by every per-class method; an unknown class becomes a RealmException
     * naming its simple name.
     */
    private RealmProxyMediator e(Class<? extends RealmModel> clazz) {
        RealmProxyMediator mediator = a.get(clazz);
        if (mediator == null) {
            throw new RealmException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
        return mediator;
    }
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo mutableRealmSchema) {
        return e(clazz).createColumnInfo(clazz, mutableRealmSchema);
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // obj may be a proxy, so its class is first mapped back to the model class; otherwise the
        // lookup would miss.
        RealmProxyMediator mediator = e(Util.getOriginalModelClass(obj.getClass()));
        return mediator.copyOrUpdate(realm, obj, update, cache, flags);
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        RealmProxyMediator mediator = e(clazz);
        return mediator.newInstance(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    protected String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        RealmProxyMediator mediator = e(clazz);
        // The owning mediator's getSimpleClassName is called, not its protected Impl.
        return mediator.getSimpleClassName(clazz);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> map = new HashMap<>();
        // A mediator that owns several classes appears once per class here; its map is merged
        // repeatedly, which yields the same result.
        for (RealmProxyMediator mediator : a.values()) {
            map.putAll(mediator.getExpectedObjectSchemaInfoMap());
        }
        return map;
    }

    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        RealmProxyMediator mediator = e(Util.getOriginalModelClass(object.getClass()));
        mediator.insert(realm, object, cache);
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        // The key set of an unmodifiable map, so callers cannot change routing through it.
        return a.keySet();
    }

    @Override
    public boolean transformerApplied() {
        // True only when every routed mediator reports true; an empty composite reports true.
        for (Map.Entry<Class<? extends RealmModel>, RealmProxyMediator> entry : a.entrySet()) {
            if (!entry.getValue().transformerApplied()) {
                return false;
            }
        }
        return true;
    }
}
