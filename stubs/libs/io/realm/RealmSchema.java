// Stand-in for Realm's RealmSchema: the classes of a store, by name (for migrations and the proxies),
// and each model's column indices for one Realm instance.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    private final BaseRealm realm;
    private final Map<Class<?>, ColumnInfo> columnInfo = new HashMap<>();

    RealmSchema(BaseRealm realm) {
        this.realm = realm;
    }

    public RealmObjectSchema get(String className) {
        return c(className) ? new RealmObjectSchema(realm.store.b(ProxyMediator.tableName(className))) : null;
    }

    public RealmObjectSchema create(String className) {
        if (c(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        return new RealmObjectSchema(realm.store.b(ProxyMediator.tableName(className)));
    }

    /** get */
    public RealmObjectSchema a(String className) {
        return get(className);
    }

    /** create */
    public RealmObjectSchema b(String className) {
        return create(className);
    }

    /** contains */
    public boolean c(String className) {
        return realm.store.a(ProxyMediator.tableName(className));
    }

    /** getColumnInfo: on first use in this Realm the model's table is made if absent, then checked. */
    ColumnInfo a(Class<? extends RealmModel> model) {
        ColumnInfo info = columnInfo.get(model);
        if (info == null) {
            info = ProxyMediator.validateTable(model, realm.store);
            columnInfo.put(model, info);
        }
        return info;
    }
}
