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

    /**
     * The model is ignored here, unlike Realm's ProxyState, which keeps it.
     */
    public ProxyState(E model) {
    }

    public void setRealm$realm(BaseRealm realm) {
        this.realm = realm;
    }

    public void setRow$realm(Row row) {
        this.row = row;
    }

    public void setAcceptDefaultValue$realm(boolean acceptDefaultValue) {
        this.acceptDefaultValue = acceptDefaultValue;
    }

    public void setExcludeFields$realm(List<String> excludeFields) {
        this.excludeFields = excludeFields;
    }

    public BaseRealm getRealm$realm() {
        return realm;
    }

    public Row getRow$realm() {
        return row;
    }

    public boolean getAcceptDefaultValue$realm() {
        return acceptDefaultValue;
    }

    public List<String> getExcludeFields$realm() {
        return excludeFields;
    }

    public boolean isUnderConstruction() {
        return underConstruction;
    }

    public void setConstructionFinished() {
        underConstruction = false;
    }
}
