// Stand-in for Realm's RealmQuery: a model's objects whose fields equal the given values.
package io.realm;

import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmQuery<E extends RealmModel> {
    final Realm realm;
    final Class<E> model;
    final Table table;
    private final List<Long> columns = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> model) {
        this.realm = realm;
        this.model = model;
        this.table = realm.getTable(model);
    }

    /**
     * Only String values can be matched; Realm has equalTo for numbers, booleans, dates and more,
     * and a case option.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        long column = table.getColumnIndex(fieldName);
        if (column == Table.NO_MATCH) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in " + model.getSimpleName());
        }
        columns.add(column);
        values.add(value);
        return this;
    }

    /** The matching rows, in table order. */
    List<Long> rows() {
        List<Long> rows = new ArrayList<>();
        for (long row = 0; row < table.size(); row++) {
            boolean matches = table.isAttached(row);
            for (int i = 0; matches && i < columns.size(); i++) {
                Object value = table.get(columns.get(i), row);
                matches = values.get(i) == null ? value == null : values.get(i).equals(value);
            }
            if (matches) {
                rows.add(row);
            }
        }
        return rows;
    }

    public RealmResults<E> findAll() {
        realm.checkIfValid();
        return new RealmResults<>(this);
    }

    /** The result loads on a later turn of this thread's Looper, and its change listeners are told then. */
    public RealmResults<E> findAllAsync() {
        realm.checkIfValid();
        if (realm.handler == null) {
            throw new IllegalStateException("Async queries need a thread with a Looper.");
        }
        // Reading this result before it loads already gives the matches, unlike Realm, where an
        // unloaded async result is empty.
        RealmResults<E> results = new RealmResults<>(this);
        realm.handler.post(results::loaded);
        return results;
    }

    public E findFirst() {
        realm.checkIfValid();
        List<Long> rows = rows();
        return rows.isEmpty() ? null : realm.newObject(model, rows.get(0), false, Collections.<String>emptyList());
    }
}
