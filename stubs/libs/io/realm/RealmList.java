// Stand-in for Realm's RealmList: a plain list while unmanaged; managed, a view of a row's list column
// (adding an unmanaged object copies it into the store first).
package io.realm;

import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmList<E extends RealmModel> extends AbstractList<E> implements k<E> {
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

    /** isManaged */
    public boolean a() {
        return links != null;
    }

    /** add */
    public boolean a(E object) {
        return add(object);
    }

    /** get */
    public E b(int location) {
        return get(location);
    }

    @Override
    public E get(int location) {
        if (!a()) {
            return unmanaged.get(location);
        }
        realm.e();
        return realm.newObject(model, links.getTargetRowIndex(location), false, Collections.<String>emptyList());
    }

    @Override
    public int size() {
        if (!a()) {
            return unmanaged.size();
        }
        realm.e();
        return (int) links.size();
    }

    @Override
    public void add(int location, E object) {
        if (!a()) {
            unmanaged.add(location, object);
            return;
        }
        realm.e();
        if (!RealmObject.isManaged(object)) {
            object = ((Realm) realm).a(object);
        }
        links.insert(location, ((RealmObjectProxy) object).realmGet$proxyState().b().getIndex());
    }

    @Override
    public E remove(int location) {
        if (!a()) {
            return unmanaged.remove(location);
        }
        E removed = get(location);
        links.remove(location);
        return removed;
    }

    @Override
    public void clear() {
        if (!a()) {
            unmanaged.clear();
            return;
        }
        realm.e();
        links.a();
    }
}
