// Stand-in for Realm's FieldAttribute, for fields added in a migration.
package io.realm;

public enum FieldAttribute {
    /**
     * Realm also has INDEXED and REQUIRED.
     */
    PRIMARY_KEY
}
