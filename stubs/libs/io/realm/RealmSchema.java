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
        return contains(className) ? new RealmObjectSchema(realm.store.getTable(ProxyMediator.tableName(className))) : null;
    }

    public RealmObjectSchema create(String className) {
        if (contains(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        return new RealmObjectSchema(realm.store.getTable(ProxyMediator.tableName(className)));
    }

    public boolean contains(String className) {
        return realm.store.hasTable(ProxyMediator.tableName(className));
    }

    /** On first use in this Realm the model's table is made if absent, then checked. */
    ColumnInfo getColumnInfo(Class<? extends RealmModel> model) {
        ColumnInfo info = columnInfo.get(model);
        if (info == null) {
            info = ProxyMediator.validateTable(model, realm.store);
            columnInfo.put(model, info);
        }
        return info;
    }
}
