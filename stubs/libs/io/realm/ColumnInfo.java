// Stand-in for Realm's ColumnInfo: a model's column indices in its table, found by column name.
package io.realm;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.Table;

import java.util.Map;

public abstract class ColumnInfo {
    private Map<String, Long> indicesMap;

    protected final long getValidColumnIndex(String path, Table table, String className, String columnName) {
        long index = table.getColumnIndex(columnName);
        if (index == Table.NO_MATCH) {
            throw new RealmMigrationNeededException(path, "Field '" + columnName + "' not found for type " + className);
        }
        return index;
    }

    public void setIndicesMap(Map<String, Long> indicesMap) {
        this.indicesMap = indicesMap;
    }

    public Map<String, Long> getIndicesMap() {
        return indicesMap;
    }

    public void copyColumnInfoFrom(ColumnInfo other) {
        setIndicesMap(other.getIndicesMap());
    }

    /**
     * A copy of this object: Realm's ColumnInfo.clone(). It keeps its short name, as the proxies'
     * column infos override it and also declare clone() with another return type.
     */
    public ColumnInfo b() {
        try {
            return (ColumnInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
