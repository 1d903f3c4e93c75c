// Stand-in for Realm's RealmObjectSchema: one class of a store's schema, changed by migrations.
package io.realm;

import io.realm.internal.Table;

import java.util.Arrays;

public class RealmObjectSchema {
    final Table table;

    RealmObjectSchema(Table table) {
        this.table = table;
    }

    /** add */
    void a(Property property) {
        long column = property.target != null
                ? table.a(property.type, property.name, property.target.table)
                : table.a(property.type, property.name, property.nullable);
        if (property.indexed) {
            table.j(column);
        }
        if (property.primaryKey) {
            table.b(property.name);
        }
    }

    public RealmObjectSchema addField(String name, Class<?> type, FieldAttribute... attributes) {
        checkNew(name);
        RealmFieldType fieldType = type == String.class ? RealmFieldType.STRING
                : type == boolean.class || type == Boolean.class ? RealmFieldType.BOOLEAN
                : type == int.class || type == long.class || type == Integer.class || type == Long.class
                ? RealmFieldType.INTEGER : null;
        if (fieldType == null) {
            throw new IllegalArgumentException("Realm doesn't support this field type: " + name + "(" + type + ")");
        }
        boolean primaryKey = Arrays.asList(attributes).contains(FieldAttribute.PRIMARY_KEY);
        a(new Property(name, fieldType, primaryKey, primaryKey, type.isPrimitive()));
        return this;
    }

    public RealmObjectSchema addRealmListField(String name, RealmObjectSchema target) {
        checkNew(name);
        a(new Property(name, RealmFieldType.LIST, target));
        return this;
    }

    private void checkNew(String name) {
        if (table.a(name) != Table.NO_MATCH) {
            throw new IllegalArgumentException("Field already exists in '" + table.j() + "': " + name);
        }
    }
}
