// Stand-in for Realm's RealmFieldType: the column types the models use.
package io.realm;

public enum RealmFieldType {
    /**
     * Realm also has FLOAT, DOUBLE, DATE and more.
     */
    STRING, INTEGER, BOOLEAN, LIST
}
