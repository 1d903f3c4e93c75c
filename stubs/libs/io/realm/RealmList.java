// Stand-in for Realm's RealmList: a plain list while unmanaged; managed, a view of a row's list column
// (adding an unmanaged object copies it into the store first).
package io.realm;

import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * set is not overridden, so AbstractList's set throws UnsupportedOperationException, unlike
 * Realm's RealmList, which replaces the element.
 */
public class RealmList<E extends RealmModel> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final List<E> unmanaged;
    private final Class<E> model;
    private final LinkView links;
    private final BaseRealm realm;

    public RealmList() {
        unmanaged = new ArrayList<>();
        model = null;
        links = null;
        realm = null;
    }

    public RealmList(Class<E> model, LinkView links, BaseRealm realm) {
        unmanaged = null;
        this.model = model;
        this.links = links;
        this.realm = realm;
    }

    public boolean isManaged() {
        return links != null;
    }

    @Override
    public E get(int location) {
        if (!isManaged()) {
            return unmanaged.get(location);
        }
        realm.checkIfValid();
        return realm.newObject(model, links.getTargetRowIndex(location), false, Collections.<String>emptyList());
    }

    @Override
    public int size() {
        if (!isManaged()) {
            return unmanaged.size();
        }
        realm.checkIfValid();
        return (int) links.size();
    }

    @Override
    public void add(int location, E object) {
        if (!isManaged()) {
            unmanaged.add(location, object);
            return;
        }
        realm.checkIfValid();
        if (!RealmObject.isManaged(object)) {
            object = ((Realm) realm).copyToRealm(object);
        }
        links.insert(location, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
    }

    @Override
    public E remove(int location) {
        if (!isManaged()) {
            return unmanaged.remove(location);
        }
        E removed = get(location);
        links.remove(location);
        return removed;
    }

    @Override
    public void clear() {
        if (!isManaged()) {
            unmanaged.clear();
            return;
        }
        realm.checkIfValid();
        links.clear();
    }
}
