// Stand-in for Realm's RealmObject: the base class of the stored models.
package io.realm;

import io.realm.internal.RealmObjectProxy;

/**
 * Unlike Realm's, no instance methods such as deleteFromRealm.
 */
public abstract class RealmObject implements RealmModel {

    public static boolean isManaged(RealmModel object) {
        return object instanceof RealmObjectProxy;
    }

    /** An unmanaged object is always valid; a managed one until it is deleted or its Realm closed. */
    public static boolean isValid(RealmModel object) {
        if (!isManaged(object)) {
            return true;
        }
        ProxyState state = ((RealmObjectProxy) object).realmGet$proxyState();
        return !state.getRealm$realm().isClosed() && state.getRow$realm().isAttached();
    }
}
