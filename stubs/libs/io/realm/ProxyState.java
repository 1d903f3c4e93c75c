// Stand-in for Realm's ProxyState: the Realm and row behind one managed object, and whether the
// object is still being built (its constructor may then write default values).
package io.realm;

import io.realm.internal.Row;

import java.util.List;

public final class ProxyState<E extends RealmModel> {
    private BaseRealm realm;
    private Row row;
    private boolean acceptDefaultValue;
    private List<String> excludeFields;
    private boolean underConstruction = true;

    public ProxyState(E model) {
    }

    public void a(BaseRealm realm) {
        this.realm = realm;
    }

    public void a(Row row) {
        this.row = row;
    }

    public void a(boolean acceptDefaultValue) {
        this.acceptDefaultValue = acceptDefaultValue;
    }

    public void a(List<String> excludeFields) {
        this.excludeFields = excludeFields;
    }

    public BaseRealm a() {
        return realm;
    }

    public Row b() {
        return row;
    }

    public boolean c() {
        return acceptDefaultValue;
    }

    public List<String> d() {
        return excludeFields;
    }

    public boolean g() {
        return underConstruction;
    }

    public void h() {
        underConstruction = false;
    }
}
