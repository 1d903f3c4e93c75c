// Stand-in for Realm's RealmObjectSchema: one class of a store's schema, changed by migrations.
package io.realm;

import io.realm.internal.Table;

import java.util.Arrays;

public class RealmObjectSchema {
    final Table table;

    RealmObjectSchema(Table table) {
        this.table = table;
    }

    void add(Property property) {
        long column = property.target != null
                ? table.addColumnLink(property.type, property.name, property.target.table)
                : table.addColumn(property.type, property.name, property.nullable);
        if (property.indexed) {
            table.addSearchIndex(column);
        }
        if (property.primaryKey) {
            table.setPrimaryKey(property.name);
        }
    }

    public RealmObjectSchema addField(String name, Class<?> type, FieldAttribute... attributes) {
        checkNew(name);
        // Only String, boolean and int or long (and their boxes) are taken; Realm also accepts
        // types such as float, double, Date and byte[], which throw here.
        RealmFieldType fieldType = type == String.class ? RealmFieldType.STRING
                : type == boolean.class || type == Boolean.class ? RealmFieldType.BOOLEAN
                : type == int.class || type == long.class || type == Integer.class || type == Long.class
                ? RealmFieldType.INTEGER : null;
        if (fieldType == null) {
            throw new IllegalArgumentException("Realm doesn't support this field type: " + name + "(" + type + ")");
        }
        boolean primaryKey = Arrays.asList(attributes).contains(FieldAttribute.PRIMARY_KEY);
        add(new Property(name, fieldType, primaryKey, primaryKey, type.isPrimitive()));
        return this;
    }

    public RealmObjectSchema addRealmListField(String name, RealmObjectSchema target) {
        checkNew(name);
        add(new Property(name, RealmFieldType.LIST, target));
        return this;
    }

    private void checkNew(String name) {
        if (table.getColumnIndex(name) != Table.NO_MATCH) {
            throw new IllegalArgumentException("Field already exists in '" + table.getName() + "': " + name);
        }
    }
}
