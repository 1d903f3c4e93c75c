// Stand-in for Realm's Property: one field of a class in a schema.
package io.realm;

public class Property {
    final String name;
    final RealmFieldType type;
    final boolean primaryKey;
    final boolean indexed;
    final boolean nullable;
    final RealmObjectSchema target;

    public Property(String name, RealmFieldType type, boolean primaryKey, boolean indexed, boolean required) {
        this.name = name;
        this.type = type;
        this.primaryKey = primaryKey;
        this.indexed = indexed;
        this.nullable = !required;
        this.target = null;
    }

    public Property(String name, RealmFieldType type, RealmObjectSchema target) {
        this.name = name;
        this.type = type;
        this.primaryKey = false;
        this.indexed = false;
        this.nullable = false;
        this.target = target;
    }
}
