/*
 * Stand-in for Realm's io.realm.Realm, kept in memory: each realm file name has one store of
 * objects, shared by every instance opened on that name, so data survives close and reopen within
 * the process. Transactions run at once on the calling thread, one at a time per store; stored
 * objects are copies of the ones handed in.
 */
package io.realm;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<String, List<RealmModel>> stores = new HashMap<>();

    private final List<RealmModel> objects;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(List<RealmModel> objects) {
        this.objects = objects;
    }

    /**
     * Nothing to load: the stores live in memory.
     */
    public static void init(Context context) {
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        List<RealmModel> store;
        synchronized (stores) {
            store = stores.get(configuration.name);
            if (store == null) {
                store = new ArrayList<>();
                stores.put(configuration.name, store);
            }
        }
        return new Realm(store);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (objects) {
            transaction.execute(this);
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(objects, clazz);
    }

    public <E extends RealmModel> E copyToRealm(E object, ImportFlag... flags) {
        E copy = copyOf(object);
        synchronized (objects) {
            objects.add(copy);
        }
        if (copy instanceof RealmObject) {
            ((RealmObject) copy).store = objects;
        }
        return copy;
    }

    /**
     * Like copyToRealm, but the stored copy is not handed back.
     */
    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    /**
     * Removes this very object (not an equal one) from the store.
     */
    static void remove(List<RealmModel> store, Object object) {
        synchronized (store) {
            for (Iterator<RealmModel> it = store.iterator(); it.hasNext(); ) {
                if (it.next() == object) {
                    it.remove();
                    break;
                }
            }
        }
        if (object instanceof RealmObject) {
            ((RealmObject) object).store = null;
        }
    }

    /**
     * A new instance from the no-arg constructor, with every field of the model class copied.
     */
    @SuppressWarnings("unchecked")
    private static <E extends RealmModel> E copyOf(E object) {
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            for (Class<?> c = object.getClass(); c != RealmObject.class && c != Object.class;
                 c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(copy, field.get(object));
                    }
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + object.getClass().getName(), e);
        }
    }
}
