// Stand-in for Realm's io.realm.internal.LinkView: the ordered links from one row's list column to
// rows of the target table. Changing it needs a write transaction.
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

public class LinkView {
    private final Table owner;
    private final Table target;
    private final List<Long> rows = new ArrayList<>();

    LinkView(Table owner, Table target) {
        this.owner = owner;
        this.target = target;
    }

    public void clear() {
        owner.changing();
        rows.clear();
    }

    public void add(long row) {
        insert(rows.size(), row);
    }

    public void insert(long position, long row) {
        owner.changing();
        rows.add((int) position, row);
    }

    public void remove(long position) {
        owner.changing();
        rows.remove((int) position);
    }

    public long size() {
        return rows.size();
    }

    public long getTargetRowIndex(long position) {
        return rows.get((int) position);
    }

    public Table getTargetTable() {
        return target;
    }

    /** Drops every link to a deleted row of the target table. */
    boolean removeRow(long row) {
        boolean removed = false;
        while (rows.remove(Long.valueOf(row))) {
            removed = true;
        }
        return removed;
    }

    public static void nativeAdd(long nativePtr, long row) {
        ((LinkView) Table.handle(nativePtr)).add(row);
    }

    public static void nativeClear(long nativePtr) {
        ((LinkView) Table.handle(nativePtr)).clear();
    }
}
