// Stand-in for Realm's io.realm.internal.SharedRealm (Realm is not served and its native core does not
// run here): one in-memory store per path, kept for the life of the process, with its tables, its
// schema version and the lock of its single writer.
package io.realm.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public final class SharedRealm {
    private static final Map<String, SharedRealm> STORES = new HashMap<>();

    private final String path;
    final Map<String, Table> tables = new LinkedHashMap<>();
    /** Held from beginTransaction to commitTransaction, and while a migration runs. */
    public final ReentrantLock writeLock = new ReentrantLock();
    /** Run after each commit: each open Realm instance of this store tells its listeners. */
    public final List<Runnable> onCommit = new CopyOnWriteArrayList<>();
    /** -1 until the store is first opened. */
    public long schemaVersion = -1;

    private SharedRealm(String path) {
        this.path = path;
    }

    /**
     * Every open of a path returns the same object, where Realm gives each open its own
     * SharedRealm over the shared file.
     */
    public static synchronized SharedRealm open(String path) {
        SharedRealm store = STORES.get(path);
        if (store == null) {
            store = new SharedRealm(path);
            STORES.put(path, store);
        }
        return store;
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /** Creates the table, without columns, when absent. */
    public Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(this, name);
            tables.put(name, table);
        }
        return table;
    }

    public String getPath() {
        return path;
    }

    public Collection<Table> getTables() {
        return new ArrayList<>(tables.values());
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }
}
