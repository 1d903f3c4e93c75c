// Stand-in for Realm's io.realm.internal.Table: an in-memory table of one store, with typed columns,
// rows (a deleted row leaves a gap, so row indices stay put), a primary key, search-index flags and
// list columns linking to another table.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Table {
    public static final long NO_MATCH = -1;
    /** What the "native pointers" of the insert paths point at: tables and link views. */
    private static final List<Object> HANDLES = new ArrayList<>();

    private static final class Column {
        final String name;
        final RealmFieldType type;
        final boolean nullable;
        final Table target;
        boolean indexed;

        Column(String name, RealmFieldType type, boolean nullable, Table target) {
            this.name = name;
            this.type = type;
            this.nullable = nullable;
            this.target = target;
        }
    }

    private final SharedRealm store;
    private final String name;
    private final List<Column> columns = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();
    private long primaryKey = -1;

    Table(SharedRealm store, String name) {
        this.store = store;
        this.name = name;
    }

    static synchronized long handle(Object object) {
        for (int i = 0; i < HANDLES.size(); i++) {
            if (HANDLES.get(i) == object) {
                return i;
            }
        }
        HANDLES.add(object);
        return HANDLES.size() - 1;
    }

    static synchronized Object handle(long nativePtr) {
        return HANDLES.get((int) nativePtr);
    }

    /** The native pointer. */
    public long getNativePtr() {
        // This is not an address but this table's index in HANDLES; handles are found by a linear
        // search and are never released, so the list only grows.
        return handle(this);
    }

    public long addColumn(RealmFieldType type, String name, boolean nullable) {
        return addColumn(new Column(name, type, nullable, null));
    }

    public long addColumnLink(RealmFieldType type, String name, Table target) {
        return addColumn(new Column(name, type, false, target));
    }

    private long addColumn(Column column) {
        columns.add(column);
        for (int row = 0; row < rows.size(); row++) {
            if (rows.get(row) != null) {
                Object[] values = Arrays.copyOf(rows.get(row), columns.size());
                values[values.length - 1] = initial(column);
                rows.set(row, values);
            }
        }
        return columns.size() - 1;
    }

    private Object initial(Column column) {
        if (column.type == RealmFieldType.LIST) {
            return new LinkView(this, column.target);
        }
        if (column.nullable) {
            return null;
        }
        // Any non-nullable type other than string and integer starts as false here, where Realm
        // gives each type its own zero value, such as 0.0 for a double.
        return column.type == RealmFieldType.STRING ? "" : column.type == RealmFieldType.INTEGER ? (Object) 0L : false;
    }

    public long getColumnIndex(String column) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).name.equals(column)) {
                return i;
            }
        }
        return NO_MATCH;
    }

    public long getColumnCount() {
        return columns.size();
    }

    public String getColumnName(long column) {
        return columns.get((int) column).name;
    }

    public RealmFieldType getColumnType(long column) {
        return columns.get((int) column).type;
    }

    public boolean isColumnNullable(long column) {
        return columns.get((int) column).nullable;
    }

    public Table getLinkTarget(long column) {
        return columns.get((int) column).target;
    }

    public boolean hasSameSchema(Table other) {
        // Only the same table counts as having the same schema here; Realm compares the column
        // layouts of two tables.
        return other == this;
    }

    public void addSearchIndex(long column) {
        // Only the flag is recorded here; find always scans every row, while Realm builds an index
        // for the column.
        columns.get((int) column).indexed = true;
    }

    public boolean hasSearchIndex(long column) {
        return columns.get((int) column).indexed;
    }

    /** "" for none. */
    public void setPrimaryKey(String column) {
        primaryKey = column.isEmpty() ? -1 : getColumnIndex(column);
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public boolean hasPrimaryKey() {
        return primaryKey >= 0;
    }

    public String getName() {
        return name;
    }

    public Row getUncheckedRow(long row) {
        return new Row(this, row);
    }

    /** Row slots, deleted ones included. */
    public long size() {
        // This differs from Realm, where size is the number of live rows.
        return rows.size();
    }

    public boolean isAttached(long row) {
        return row >= 0 && row < rows.size() && rows.get((int) row) != null;
    }

    void changing() {
        store.checkInTransaction();
    }

    /** A row's values, with the values of the rows its lists link to in place of each list. */
    public List<Object> contents(long row) {
        List<Object> values = new ArrayList<>();
        for (int column = 0; column < columns.size(); column++) {
            Object value = get(column, row);
            if (value instanceof LinkView) {
                LinkView links = (LinkView) value;
                List<Object> linked = new ArrayList<>();
                for (long i = 0; i < links.size(); i++) {
                    linked.add(links.getTargetTable().contents(links.getTargetRowIndex(i)));
                }
                value = linked;
            }
            values.add(value);
        }
        return values;
    }

    private void checkAttached(long row) {
        if (!isAttached(row)) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
    }

    public Object get(long column, long row) {
        checkAttached(row);
        return rows.get((int) row)[(int) column];
    }

    void set(long column, long row, Object value) {
        checkAttached(row);
        changing();
        rows.get((int) row)[(int) column] = value;
    }

    public long addEmptyRow() {
        changing();
        Object[] values = new Object[columns.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = initial(columns.get(i));
        }
        rows.add(values);
        return rows.size() - 1;
    }

    /** With validation, an existing key fails. */
    public long addEmptyRowWithPrimaryKey(Object primaryKeyValue, boolean validation) {
        if (validation && find(primaryKey, primaryKeyValue) != NO_MATCH) {
            throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        long row = addEmptyRow();
        rows.get((int) row)[(int) primaryKey] = primaryKeyValue;
        return row;
    }

    public static void throwDuplicatePrimaryKeyException(Object primaryKeyValue) {
        throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
    }

    /** Deletes a row, and every link to it from the store's list columns. */
    public void remove(long row) {
        checkAttached(row);
        changing();
        rows.set((int) row, null);
        for (Table table : store.tables.values()) {
            for (int column = 0; column < table.columns.size(); column++) {
                if (table.columns.get(column).target != this) {
                    continue;
                }
                for (Object[] values : table.rows) {
                    if (values != null && ((LinkView) values[column]).removeRow(row)) {
                        table.changing();
                    }
                }
            }
        }
    }

    public long find(long column, Object value) {
        for (int row = 0; row < rows.size(); row++) {
            Object[] values = rows.get(row);
            if (values != null && (value == null ? values[(int) column] == null : value.equals(values[(int) column]))) {
                return row;
            }
        }
        return NO_MATCH;
    }

    public long findFirstString(long column, String value) {
        return find(column, value);
    }

    public long findFirstNull(long column) {
        return find(column, null);
    }

    // The "native" calls of the proxies' insert paths, over the handles above.

    /** While an object is built. */
    public void setNull(long column, long row, boolean isDefault) {
        set(column, row, null);
    }

    /** While an object is built. */
    public void setString(long column, long row, String value, boolean isDefault) {
        set(column, row, value);
    }

    /** While an object is built. */
    public void setLong(long column, long row, long value, boolean isDefault) {
        set(column, row, value);
    }

    /** While an object is built. */
    public void setBoolean(long column, long row, boolean value, boolean isDefault) {
        set(column, row, value);
    }

    public static long nativeAddEmptyRow(long nativePtr, long rows) {
        Table table = (Table) handle(nativePtr);
        long first = table.size();
        for (long i = 0; i < rows; i++) {
            table.addEmptyRow();
        }
        return first;
    }

    /**
     * Every setter here ignores isDefault, which Realm passes on to its core.
     */
    public static void nativeSetString(long nativePtr, long column, long row, String value, boolean isDefault) {
        ((Table) handle(nativePtr)).set(column, row, value);
    }

    public static void nativeSetNull(long nativePtr, long column, long row, boolean isDefault) {
        ((Table) handle(nativePtr)).set(column, row, null);
    }

    public static void nativeSetLong(long nativePtr, long column, long row, long value, boolean isDefault) {
        ((Table) handle(nativePtr)).set(column, row, value);
    }

    public static void nativeSetBoolean(long nativePtr, long column, long row, boolean value, boolean isDefault) {
        ((Table) handle(nativePtr)).set(column, row, value);
    }

    public static long nativeFindFirstNull(long nativePtr, long column) {
        return ((Table) handle(nativePtr)).find(column, null);
    }

    public static long nativeFindFirstString(long nativePtr, long column, String value) {
        return ((Table) handle(nativePtr)).find(column, value);
    }

    public static long nativeGetLinkView(long nativePtr, long column, long row) {
        return handle(((Table) handle(nativePtr)).get(column, row));
    }
}
