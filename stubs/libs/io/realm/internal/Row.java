// Stand-in for Realm's io.realm.internal.Row: one row of an in-memory Table, by index. Reading or
// writing a deleted row fails as in Realm.
package io.realm.internal;

/**
 * Only string, long, boolean and link-list columns are read here; Realm's Row also reads doubles,
 * floats, dates and more.
 */
public final class Row {
    private final Table table;
    private final long index;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public String getString(long column) {
        return (String) table.get(column, index);
    }

    public long getLong(long column) {
        return (Long) table.get(column, index);
    }

    public boolean getBoolean(long column) {
        return (Boolean) table.get(column, index);
    }

    public LinkView getLinkList(long column) {
        return (LinkView) table.get(column, index);
    }

    public void setNull(long column) {
        table.set(column, index, null);
    }

    public void setString(long column, String value) {
        table.set(column, index, value);
    }

    public void setLong(long column, long value) {
        table.set(column, index, value);
    }

    public void setBoolean(long column, boolean value) {
        table.set(column, index, value);
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }

    public boolean isAttached() {
        return table.isAttached(index);
    }
}
