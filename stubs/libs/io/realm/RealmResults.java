// Stand-in for Realm's RealmResults: a live query result, run again on each use. Its change listeners
// are told after each commit that changes the result (the objects, their values or the objects their
// lists link to), and, for an async query, once when it has loaded; not when they are added.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private List<Object> told;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    private List<Long> rows() {
        query.realm.checkIfValid();
        return query.rows();
    }

    private List<Object> contents() {
        List<Object> contents = new ArrayList<>();
        for (long row : rows()) {
            contents.add(row);
            contents.add(query.table.contents(row));
        }
        return contents;
    }

    @Override
    public E get(int location) {
        return query.realm.newObject(query.model, rows().get(location), false, Collections.<String>emptyList());
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** Deletes the objects from the store; needs a write transaction. */
    public boolean deleteAllFromRealm() {
        List<Long> deleted = rows();
        for (long row : deleted) {
            query.table.remove(row);
        }
        return !deleted.isEmpty();
    }

    /**
     * A null listener is accepted here, where Realm throws an IllegalArgumentException.
     */
    public void addChangeListener(final RealmChangeListener<RealmResults<E>> listener) {
        final Realm realm = query.realm;
        realm.checkIfValid();
        if (realm.handler == null) {
            throw new IllegalStateException("Listeners can only be added on a thread with a Looper.");
        }
        if (listeners.isEmpty()) {
            told = contents();
            realm.liveResults.add(this);
        }
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            query.realm.liveResults.remove(this);
        }
    }

    void notifyIfChanged() {
        List<Object> contents = contents();
        if (!contents.equals(told)) {
            told = contents;
            for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
                tell(listener);
            }
        }
    }

    /** An async query has loaded: the listeners added by then are told. */
    void loaded() {
        if (!query.realm.isClosed() && !listeners.isEmpty()) {
            told = contents();
            for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
                tell(listener);
            }
        }
    }

    private void tell(RealmChangeListener<RealmResults<E>> listener) {
        if (!query.realm.isClosed() && listeners.contains(listener)) {
            listener.onChange(this);
        }
    }
}
