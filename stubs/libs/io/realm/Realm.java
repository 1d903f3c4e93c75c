// Stand-in for Realm (not served; its native core does not run here): per-thread, reference-counted
// instances of an in-memory store, write transactions, queries, copies into and out of the store,
// the migration of a store opened at an older schema version, and change listeners told on the
// opening thread's Looper after each commit.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm extends BaseRealm {
    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> INSTANCES = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<>();
        }
    };

    private int references;
    Handler handler;
    /** Results with change listeners. */
    final List<RealmResults<?>> liveResults = new ArrayList<>();
    private final Runnable onCommit = () -> handler.post(() -> {
        if (!closed) {
            for (RealmResults<?> results : new ArrayList<>(liveResults)) {
                results.notifyIfChanged();
            }
        }
    });

    private Realm(RealmConfiguration configuration) {
        super(configuration);
        store.writeLock.lock();
        try {
            // A store whose schema version is above the configuration's is opened and set down to
            // it, unlike Realm, which refuses it with an IllegalArgumentException.
            if (store.schemaVersion >= 0 && store.schemaVersion < configuration.schemaVersion) {
                if (configuration.migration == null) {
                    throw new RealmMigrationNeededException(getPath(), "Migration is required due to a schema version change from "
                            + store.schemaVersion + " to " + configuration.schemaVersion);
                }
                configuration.migration.migrate(new DynamicRealm(configuration), store.schemaVersion, configuration.schemaVersion);
            }
            store.schemaVersion = configuration.schemaVersion;
        } finally {
            store.writeLock.unlock();
        }
        for (Table table : store.getTables()) {
            Class<? extends RealmModel> model = ProxyMediator.model(table.getName());
            if (model != null) {
                schema.getColumnInfo(model);
            }
        }
        handler = Looper.myLooper() == null ? null : new Handler(Looper.myLooper());
        if (handler != null) {
            store.onCommit.add(onCommit);
        }
    }

    public static void init(Context context) {
        // Only the context is kept, unlike Realm's init, which also sets a default configuration;
        // here getDefaultInstance needs setDefaultConfiguration first.
        applicationContext = context.getApplicationContext();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return getInstance(defaultConfiguration);
    }

    /** This thread's open instance for the configuration's path, or a new one. Each call needs a close(). */
    public static Realm getInstance(RealmConfiguration configuration) {
        // A null configuration fails here with a NullPointerException, where Realm throws an
        // IllegalArgumentException.
        Realm realm = INSTANCES.get().get(configuration.path);
        if (realm == null) {
            realm = new Realm(configuration);
            INSTANCES.get().put(configuration.path, realm);
        }
        realm.references++;
        return realm;
    }

    public void close() {
        if (closed || --references > 0) {
            return;
        }
        closed = true;
        INSTANCES.get().remove(getPath());
        store.onCommit.remove(onCommit);
    }

    public void beginTransaction() {
        checkIfValid();
        if (store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + getPath());
        }
        store.writeLock.lock();
    }

    public void commitTransaction() {
        checkIfValid();
        if (!store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changes cannot be committed without a write transaction.");
        }
        store.writeLock.unlock();
        for (Runnable listener : store.onCommit) {
            listener.run();
        }
    }

    public <E extends RealmModel> E createObject(Class<E> model, Object primaryKeyValue) {
        return createObjectInternal(model, primaryKeyValue, true, Collections.<String>emptyList());
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> model) {
        checkIfValid();
        return new RealmQuery<>(this, model);
    }

    /** An unmanaged copy of a managed object and of the objects it links to. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        checkIfValid();
        if (!RealmObject.isManaged(object) || !RealmObject.isValid(object)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return (E) ProxyMediator.call(ProxyMediator.modelOf(object), "createDetachedCopy",
                object, 0, Integer.MAX_VALUE, new HashMap<RealmModel, Object>());
    }

    // The names the generated proxies call.

    /** For a model without a primary key. */
    public <E extends RealmModel> E createObjectInternal(Class<E> model, boolean acceptDefaultValue, List<String> excludeFields) {
        checkIfValid();
        return newObject(model, getTable(model).addEmptyRow(), acceptDefaultValue, excludeFields);
    }

    /** For a model with a primary key; an existing key fails. */
    public <E extends RealmModel> E createObjectInternal(Class<E> model, Object primaryKeyValue, boolean acceptDefaultValue, List<String> excludeFields) {
        checkIfValid();
        return newObject(model, getTable(model).addEmptyRowWithPrimaryKey(primaryKeyValue, true), acceptDefaultValue, excludeFields);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        checkIfValid();
        // A null object fails in modelOf with a NullPointerException, where Realm throws an
        // IllegalArgumentException.
        return (E) ProxyMediator.call(ProxyMediator.modelOf(object), "copyOrUpdate",
                this, object, false, new HashMap<RealmModel, Object>());
    }
}
