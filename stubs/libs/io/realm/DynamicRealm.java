// Stand-in for Realm's DynamicRealm: the store as a migration sees it, by class name.
package io.realm;

public class DynamicRealm extends BaseRealm {

    DynamicRealm(RealmConfiguration configuration) {
        super(configuration);
    }

    /**
     * Unlike Realm's DynamicRealm, only the schema is offered.
     */
    public RealmSchema getSchema() {
        return schema;
    }
}
