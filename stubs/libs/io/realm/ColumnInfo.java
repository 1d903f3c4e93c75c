// Stand-in for Realm's ColumnInfo: a model's column indices in its table, found by column name.
package io.realm;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.Table;

import java.util.Map;

public abstract class ColumnInfo {
    private Map<String, Long> indicesMap;

    /** getValidColumnIndex */
    protected final long a(String path, Table table, String className, String columnName) {
        long index = table.a(columnName);
        if (index == Table.NO_MATCH) {
            throw new RealmMigrationNeededException(path, "Field '" + columnName + "' not found for type " + className);
        }
        return index;
    }

    public void a(Map<String, Long> indicesMap) {
        this.indicesMap = indicesMap;
    }

    public void setIndicesMap(Map<String, Long> indicesMap) {
        a(indicesMap);
    }

    public Map<String, Long> c() {
        return indicesMap;
    }

    public Map<String, Long> getIndicesMap() {
        return indicesMap;
    }

    /** copyColumnInfoFrom */
    public void a(ColumnInfo other) {
        a(other.c());
    }

    public void copyColumnInfoFrom(ColumnInfo other) {
        a(other);
    }

    /** A copy of this object. */
    public ColumnInfo b() {
        try {
            return (ColumnInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
