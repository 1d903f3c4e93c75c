/*
 * Binds SwitchModel objects to rows of the "class_SwitchModel" table of a Realm database, which
 * has six nullable string columns, one int column and two boolean columns. createRealmObjectSchema
 * and initTable set up the table. validateTable checks an existing table and yields a
 * SwitchModelColumnInfo that holds each column's index. realm$injectObjectContext gives an
 * instance its Realm, row and column info from BaseRealm.objectContext, and after that its
 * realmGet$/realmSet$ overrides read and write that row. Static helpers load data from JSON, from
 * plain objects or by native row writes, and createDetachedCopy copies it back out.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.dallarex.swdevice.SwitchModel;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each realmGet$ and realmSet$ override goes to the row held in proxyState, at an index taken from
 * columnInfo, instead of to a Java field. Both fields are null until realm$injectObjectContext
 * runs, so any accessor or hashCode called before then throws NullPointerException when it reaches
 * proxyState.
 */
public class SwitchModelRealmProxy extends SwitchModel
    implements RealmObjectProxy, SwitchModelRealmProxyInterface {

    /**
     * Holds, for one table, the column index of each of the nine SwitchModel fields, looked up by
     * column name in the constructor. Index field names and column names differ in spelling for
     * five fields: switchIdIndex is column "switch_id", and customOn1Index through customOff2Index
     * are "custom_on1" through "custom_off2".
     */
    static final class SwitchModelColumnInfo extends ColumnInfo
        implements Cloneable {

        /**
         * These indices are positions in the table they were read from. The accessors,
         * validateTable and the insert helpers pass them straight to Row and Table calls, so after
         * the table's layout changes they point at whatever column then sits at that position.
         */
        public long switchNameIndex;
        public long deviceAddressIndex;
        /**
         * Column "switch_id" is stored as an integer column; its getter narrows the stored long
         * back to int.
         */
        public long switchIdIndex;
        public long customOn1Index;
        public long customOff1Index;
        public long customOn2Index;
        public long customOff2Index;
        public long switchStateIndex;
        public long switchModelIndex;

        /**
         * Hands back copyColumnInfo(), the same value that clone() returns, typed as the base
         * ColumnInfo.
         */
        @Override
        public ColumnInfo b() {
            return copyColumnInfo();
        }

        @Override
        public final void copyColumnInfoFrom(ColumnInfo other) {
            // The cast throws ClassCastException when other is a ColumnInfo of another model, so
            // only a SwitchModelColumnInfo can be copied in.
            final SwitchModelColumnInfo otherInfo = (SwitchModelColumnInfo) other;
            // Copies all nine indices and then the name map through setIndicesMap(otherInfo.getIndicesMap()). A new column
            // needs a line here as well as in the constructor.
            this.switchNameIndex = otherInfo.switchNameIndex;
            this.deviceAddressIndex = otherInfo.deviceAddressIndex;
            this.switchIdIndex = otherInfo.switchIdIndex;
            this.customOn1Index = otherInfo.customOn1Index;
            this.customOff1Index = otherInfo.customOff1Index;
            this.customOn2Index = otherInfo.customOn2Index;
            this.customOff2Index = otherInfo.customOff2Index;
            this.switchStateIndex = otherInfo.switchStateIndex;
            this.switchModelIndex = otherInfo.switchModelIndex;

            setIndicesMap(otherInfo.getIndicesMap());
        }

        /**
         * Returns copyColumnInfo() typed as Object, so callers of clone() must cast the result
         * back to SwitchModelColumnInfo.
         */
        @Override
        public Object clone() {
            return copyColumnInfo();
        }

        /**
         * Fills each index field and the name-to-index map from getValidColumnIndex, passing path,
         * the table, "SwitchModel" and the column name. validateTable calls this before its own
         * per-field checks, so whatever getValidColumnIndex does with an absent column happens
         * before the "Missing field" checks there are reached.
         */
        SwitchModelColumnInfo(String path, Table table) {
            // With the default 0.75 load factor, an initial capacity of 9 gives HashMap a 16-slot
            // table and a resize threshold of 12, so the nine puts below never cause a rehash.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(9);
            this.switchNameIndex = getValidColumnIndex(path, table, "SwitchModel", "switchName");
            indicesMap.put("switchName", this.switchNameIndex);
            this.deviceAddressIndex = getValidColumnIndex(path, table, "SwitchModel", "deviceAddress");
            indicesMap.put("deviceAddress", this.deviceAddressIndex);
            this.switchIdIndex = getValidColumnIndex(path, table, "SwitchModel", "switch_id");
            indicesMap.put("switch_id", this.switchIdIndex);
            this.customOn1Index = getValidColumnIndex(path, table, "SwitchModel", "custom_on1");
            indicesMap.put("custom_on1", this.customOn1Index);
            this.customOff1Index = getValidColumnIndex(path, table, "SwitchModel", "custom_off1");
            indicesMap.put("custom_off1", this.customOff1Index);
            this.customOn2Index = getValidColumnIndex(path, table, "SwitchModel", "custom_on2");
            indicesMap.put("custom_on2", this.customOn2Index);
            this.customOff2Index = getValidColumnIndex(path, table, "SwitchModel", "custom_off2");
            indicesMap.put("custom_off2", this.customOff2Index);
            this.switchStateIndex = getValidColumnIndex(path, table, "SwitchModel", "switchState");
            indicesMap.put("switchState", this.switchStateIndex);
            this.switchModelIndex = getValidColumnIndex(path, table, "SwitchModel", "switchModel");
            indicesMap.put("switchModel", this.switchModelIndex);

            // The map is handed over only after all nine entries are in, so getIndicesMap() on
            // this object returns the full set.
            setIndicesMap(indicesMap);
        }

        /**
         * Narrows super.b() to this class. If that call yields any other ColumnInfo type, the cast
         * fails here with ClassCastException instead of at a later field read.
         */
        public final SwitchModelColumnInfo copyColumnInfo() {
            return (SwitchModelColumnInfo) super.b();
        }
    }
    /**
     * Assigned only in realm$injectObjectContext, from the context's column info; every getter and
     * setter indexes the row through it.
     */
    private SwitchModelColumnInfo columnInfo;
    /**
     * Carries the Realm, the Row, the accept-default flag and the excluded fields for this
     * instance. Its isUnderConstruction() result decides which write path each setter takes.
     */
    private ProxyState<SwitchModel> proxyState;
    /**
     * Column names in the same order as the SwitchModelColumnInfo constructor,
     * createRealmObjectSchema and initTable use, so a new column needs an entry here too.
     * Collections.unmodifiableList makes add or remove on the list from getFieldNames throw
     * UnsupportedOperationException.
     */
    private static final List<String> fieldNames;
    static {
        List<String> fields = new ArrayList<String>();
        fields.add("switchName");
        fields.add("deviceAddress");
        fields.add("switch_id");
        fields.add("custom_on1");
        fields.add("custom_off1");
        fields.add("custom_on2");
        fields.add("custom_off2");
        fields.add("switchState");
        fields.add("switchModel");
        fieldNames = Collections.unmodifiableList(fields);
    }

    /**
     * After setConstructionFinished runs, setters leave the isUnderConstruction() branch and go
     * through checkIfValid instead. The proxyState field has no initializer, so it must already
     * hold a ProxyState when this body starts, or the call throws NullPointerException.
     */
    SwitchModelRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Binds this instance to the row described by BaseRealm.objectContext. The early return makes
     * a second call a no-op, so a proxy stays on the row it was first given even if the context
     * has since changed.
     */
    @Override
    @SuppressWarnings("cast")
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        // The context must already hold this object's Realm, row and column info. Its column info
        // must be a SwitchModelColumnInfo, or the cast on the next line throws ClassCastException.
        final BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        this.columnInfo = (SwitchModelColumnInfo) context.getColumnInfo();
        // Created after columnInfo and before the four setter calls below. The early-return test
        // above looks only at proxyState, so this field is the one that marks injection as done.
        this.proxyState = new ProxyState<SwitchModel>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // This flag decides whether setters called while the object is still under construction
        // write to the table or return without any effect.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludedFields());
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$switchName() {
        // proxyState.getRealm$realm().checkIfValid() runs before every row read. Keep it ahead of the read when adding
        // accessors.
        proxyState.getRealm$realm().checkIfValid();
        // The cast changes nothing because getString already returns a String; the value comes
        // from the row at columnInfo's index, never from a Java field.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.switchNameIndex);
    }

    @Override
    public void realmSet$switchName(String value) {
        // There are two write paths. When proxyState.isUnderConstruction() is true, the value goes straight to the
        // table, or is dropped without error when proxyState.getAcceptDefaultValue$realm() is false. Otherwise
        // proxyState.getRealm$realm().checkIfValid() runs before the row is touched, as in every getter.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // In this branch the cell is addressed through the row's table and row.getIndex().
            // Null goes in through setNull, which the string columns accept because initTable
            // creates them nullable.
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.switchNameIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.switchNameIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            // Null goes through setNull and any other value through setString. The string columns
            // are created nullable in initTable and checked nullable in validateTable, which is
            // what lets null be stored here.
            proxyState.getRow$realm().setNull(columnInfo.switchNameIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.switchNameIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$deviceAddress() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.deviceAddressIndex);
    }

    @Override
    public void realmSet$deviceAddress(String value) {
        // Follows realmSet$switchName on the deviceAddress column, including the silent return
        // when the accept-default flag is false during construction.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.deviceAddressIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.deviceAddressIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.deviceAddressIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.deviceAddressIndex, value);
        }
    }

    /**
     * The integer column holds a long, and the int cast keeps only its low 32 bits, so a stored
     * 4294967297 would read back as 1. Values written through realmSet$switch_id are ints widened
     * to long, so they read back unchanged.
     */
    @Override
    @SuppressWarnings("cast")
    public int realmGet$switch_id() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.switchIdIndex);
    }

    @Override
    public void realmSet$switch_id(int value) {
        // There is no null branch here: an int parameter can't be null, and the column is created
        // non-nullable in initTable and checked non-nullable in validateTable.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.switchIdIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // The explicit (long) cast widens without loss; for example, -1 is stored as -1L.
        proxyState.getRow$realm().setLong(columnInfo.switchIdIndex, (long) value);
    }

    /**
     * custom_on1, custom_off1, custom_on2 and custom_off2 are four separate nullable string
     * columns. Their getters and setters follow realmGet$switchName and realmSet$switchName
     * exactly and differ only in the column index used.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$custom_on1() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.customOn1Index);
    }

    @Override
    public void realmSet$custom_on1(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.customOn1Index, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.customOn1Index, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.customOn1Index);
        } else {
            proxyState.getRow$realm().setString(columnInfo.customOn1Index, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$custom_off1() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.customOff1Index);
    }

    @Override
    public void realmSet$custom_off1(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.customOff1Index, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.customOff1Index, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.customOff1Index);
        } else {
            proxyState.getRow$realm().setString(columnInfo.customOff1Index, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$custom_on2() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.customOn2Index);
    }

    @Override
    public void realmSet$custom_on2(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.customOn2Index, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.customOn2Index, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.customOn2Index);
        } else {
            proxyState.getRow$realm().setString(columnInfo.customOn2Index, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$custom_off2() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.customOff2Index);
    }

    @Override
    public void realmSet$custom_off2(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.customOff2Index, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.customOff2Index, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.customOff2Index);
        } else {
            proxyState.getRow$realm().setString(columnInfo.customOff2Index, value);
        }
    }

    /**
     * Boolean columns are non-nullable, so getBoolean has no null case to map and the cast changes
     * nothing.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$switchState() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.switchStateIndex);
    }

    @Override
    public void realmSet$switchState(boolean value) {
        // Like the int setter, this has no null handling, because the boolean parameter is
        // primitive and the column is non-nullable.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.switchStateIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.switchStateIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$switchModel() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.switchModelIndex);
    }

    @Override
    public void realmSet$switchModel(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.switchModelIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.switchModelIndex, value);
    }


    /**
     * Adds the SwitchModel type to realmSchema only when it is absent. When the type is present,
     * the existing RealmObjectSchema is returned unchanged, and none of its properties are
     * compared with the ones below.
     */
    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        if (!realmSchema.contains("SwitchModel")) {
            final RealmObjectSchema realmObjectSchema = realmSchema.create("SwitchModel");
            // The fifth Property argument is true for exactly the three primitive fields,
            // switch_id, switchState and switchModel, which are the same three that initTable
            // makes non-nullable. The second and third arguments are false for all nine.
            realmObjectSchema.add(new Property("switchName", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("deviceAddress", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("switch_id", RealmFieldType.INTEGER, false, false, true));
            realmObjectSchema.add(new Property("custom_on1", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("custom_off1", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("custom_on2", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("custom_off2", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("switchState", RealmFieldType.BOOLEAN, false, false, true));
            realmObjectSchema.add(new Property("switchModel", RealmFieldType.BOOLEAN, false, false, true));
            return realmObjectSchema;
        }
        return realmSchema.get("SwitchModel");
    }

    /**
     * Adds the nine columns only when the "class_SwitchModel" table is absent. An existing table
     * is returned as is, whatever its columns, so a mismatch is caught only in validateTable.
     */
    public static Table initTable(SharedRealm sharedRealm) {
        if (!sharedRealm.hasTable("class_SwitchModel")) {
            Table table = sharedRealm.getTable("class_SwitchModel");
            // Columns are added in fieldNames order, so a freshly built table has switchName at
            // index 0 through switchModel at index 8. The third argument is true for the six
            // string columns and false for the int and boolean ones, which is the nullability
            // validateTable later requires.
            table.addColumn(RealmFieldType.STRING, "switchName", true);
            table.addColumn(RealmFieldType.STRING, "deviceAddress", true);
            table.addColumn(RealmFieldType.INTEGER, "switch_id", false);
            table.addColumn(RealmFieldType.STRING, "custom_on1", true);
            table.addColumn(RealmFieldType.STRING, "custom_off1", true);
            table.addColumn(RealmFieldType.STRING, "custom_on2", true);
            table.addColumn(RealmFieldType.STRING, "custom_off2", true);
            table.addColumn(RealmFieldType.BOOLEAN, "switchState", false);
            table.addColumn(RealmFieldType.BOOLEAN, "switchModel", false);
            table.setPrimaryKey("");
            return table;
        }
        return sharedRealm.getTable("class_SwitchModel");
    }

    /**
     * Checks an existing table against the nine expected columns and returns the column info built
     * from it; any mismatch throws RealmMigrationNeededException carrying the Realm's path. The
     * checks run in a fixed order: table present, column count, primary key, then each field's
     * presence, type and nullability in fieldNames order. Only the first problem found is
     * reported.
     */
    public static SwitchModelColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (sharedRealm.hasTable("class_SwitchModel")) {
            Table table = sharedRealm.getTable("class_SwitchModel");
            final long columnCount = table.getColumnCount();
            // Fewer than 9 columns always throws. More than 9 throws unless allowExtraColumns is
            // true, in which case the count is only logged; for example, 11 columns with
            // allowExtraColumns set logs "expected 9 but was 11" and validation continues.
            if (columnCount != 9) {
                if (columnCount < 9) {
                    throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 9 but was " + columnCount);
                }
                if (allowExtraColumns) {
                    RealmLog.debug("Field count is more than expected - expected 9 but was %1$d", columnCount);
                } else {
                    throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 9 but was " + columnCount);
                }
            }
            // Maps the name of every column, extras included, to its type, so the checks below
            // find fields by name whatever their position.
            Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
            for (long i = 0; i < columnCount; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            // Built before the per-field checks because isColumnNullable below needs its indices;
            // those index fields come from getValidColumnIndex by column name.
            final SwitchModelColumnInfo columnInfo = new SwitchModelColumnInfo(sharedRealm.getPath(), table);

            // Throws whenever table.hasPrimaryKey() is true. The message names the column at index table.getPrimaryKey().
            if (table.hasPrimaryKey()) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key defined for field " + table.getColumnName(table.getPrimaryKey()) + " was removed.");
            }
            // The presence check must come first. For an absent key, columnTypes.get returns null,
            // which would fail the type test below with an "Invalid type" message instead of
            // "Missing field".
            if (!columnTypes.containsKey("switchName")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'switchName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("switchName") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'switchName' in existing Realm file.");
            }
            // String columns must make table.isColumnNullable return true. The int and boolean columns
            // (switch_id, switchState, switchModel) must make it return false, matching the
            // true/false third argument each column gets in initTable.
            if (!table.isColumnNullable(columnInfo.switchNameIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'switchName' is required. Either set @Required to field 'switchName' or migrate using RealmObjectSchema.setNullable().");
            }
            if (!columnTypes.containsKey("deviceAddress")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'deviceAddress' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("deviceAddress") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'deviceAddress' in existing Realm file.");
            }
            if (!table.isColumnNullable(columnInfo.deviceAddressIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'deviceAddress' is required. Either set @Required to field 'deviceAddress' or migrate using RealmObjectSchema.setNullable().");
            }
            if (!columnTypes.containsKey("switch_id")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'switch_id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            // Only name, type and nullability are compared, so any INTEGER column named
            // "switch_id" passes this test.
            if (columnTypes.get("switch_id") != RealmFieldType.INTEGER) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'switch_id' in existing Realm file.");
            }
            // This is the reverse of the string checks: a nullable int column throws, because the
            // int accessors have no way to represent null.
            if (table.isColumnNullable(columnInfo.switchIdIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'switch_id' does support null values in the existing Realm file. Use corresponding boxed type for field 'switch_id' or migrate using RealmObjectSchema.setNullable().");
            }
            if (!columnTypes.containsKey("custom_on1")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'custom_on1' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("custom_on1") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'custom_on1' in existing Realm file.");
            }
            if (!table.isColumnNullable(columnInfo.customOn1Index)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'custom_on1' is required. Either set @Required to field 'custom_on1' or migrate using RealmObjectSchema.setNullable().");
            }
            if (!columnTypes.containsKey("custom_off1")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'custom_off1' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("custom_off1") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'custom_off1' in existing Realm file.");
            }
            if (!table.isColumnNullable(columnInfo.customOff1Index)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'custom_off1' is required. Either set @Required to field 'custom_off1' or migrate using RealmObjectSchema.setNullable().");
            }
            if (!columnTypes.containsKey("custom_on2")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'custom_on2' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("custom_on2") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'custom_on2' in existing Realm file.");
            }
            if (!table.isColumnNullable(columnInfo.customOn2Index)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'custom_on2' is required. Either set @Required to field 'custom_on2' or migrate using RealmObjectSchema.setNullable().");
            }
            if (!columnTypes.containsKey("custom_off2")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'custom_off2' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("custom_off2") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'custom_off2' in existing Realm file.");
            }
            if (!table.isColumnNullable(columnInfo.customOff2Index)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'custom_off2' is required. Either set @Required to field 'custom_off2' or migrate using RealmObjectSchema.setNullable().");
            }
            if (!columnTypes.containsKey("switchState")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'switchState' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("switchState") != RealmFieldType.BOOLEAN) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'switchState' in existing Realm file.");
            }
            if (table.isColumnNullable(columnInfo.switchStateIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'switchState' does support null values in the existing Realm file. Use corresponding boxed type for field 'switchState' or migrate using RealmObjectSchema.setNullable().");
            }
            if (!columnTypes.containsKey("switchModel")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'switchModel' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("switchModel") != RealmFieldType.BOOLEAN) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'switchModel' in existing Realm file.");
            }
            if (table.isColumnNullable(columnInfo.switchModelIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'switchModel' does support null values in the existing Realm file. Use corresponding boxed type for field 'switchModel' or migrate using RealmObjectSchema.setNullable().");
            }
            // Reached only when all nine fields pass; the caller gets the column info built at the
            // start of this branch.
            return columnInfo;
        } else {
            // An absent table throws no matter what allowExtraColumns says.
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'SwitchModel' class is missing from the schema for this Realm.");
        }
    }

    /**
     * Returns the one shared unmodifiable list, the same instance on each call.
     */
    public static List<String> getFieldNames() {
        return fieldNames;
    }

    /**
     * Creates a managed SwitchModel first, then sets each field found in json through the proxy
     * setters. A key absent from json is left untouched by this method. An explicit JSON null
     * writes null to a string column but throws IllegalArgumentException for switch_id,
     * switchState or switchModel. Because obj exists before any field is read, an exception
     * partway through leaves it created with only the earlier fields set.
     */
    @SuppressWarnings("cast")
    public static SwitchModel createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final SwitchModel obj = realm.createObjectInternal(SwitchModel.class, true, Collections.<String>emptyList());
        // has() followed by isNull() tells an absent key apart from one holding JSON null; for
        // example, {"switchName":null} stores null, while {} leaves switchName alone.
        if (json.has("switchName")) {
            if (json.isNull("switchName")) {
                ((SwitchModelRealmProxyInterface) obj).realmSet$switchName(null);
            } else {
                ((SwitchModelRealmProxyInterface) obj).realmSet$switchName((String) json.getString("switchName"));
            }
        }
        // Android's org.json getString turns non-string values into text, so a JSON number 42
        // given for deviceAddress is stored as "42".
        if (json.has("deviceAddress")) {
            if (json.isNull("deviceAddress")) {
                ((SwitchModelRealmProxyInterface) obj).realmSet$deviceAddress(null);
            } else {
                ((SwitchModelRealmProxyInterface) obj).realmSet$deviceAddress((String) json.getString("deviceAddress"));
            }
        }
        if (json.has("switch_id")) {
            if (json.isNull("switch_id")) {
                // The three primitive fields reject JSON null outright because their columns can't
                // hold null.
                throw new IllegalArgumentException("Trying to set non-nullable field 'switch_id' to null.");
            } else {
                ((SwitchModelRealmProxyInterface) obj).realmSet$switch_id((int) json.getInt("switch_id"));
            }
        }
        if (json.has("custom_on1")) {
            if (json.isNull("custom_on1")) {
                ((SwitchModelRealmProxyInterface) obj).realmSet$custom_on1(null);
            } else {
                ((SwitchModelRealmProxyInterface) obj).realmSet$custom_on1((String) json.getString("custom_on1"));
            }
        }
        if (json.has("custom_off1")) {
            if (json.isNull("custom_off1")) {
                ((SwitchModelRealmProxyInterface) obj).realmSet$custom_off1(null);
            } else {
                ((SwitchModelRealmProxyInterface) obj).realmSet$custom_off1((String) json.getString("custom_off1"));
            }
        }
        if (json.has("custom_on2")) {
            if (json.isNull("custom_on2")) {
                ((SwitchModelRealmProxyInterface) obj).realmSet$custom_on2(null);
            } else {
                ((SwitchModelRealmProxyInterface) obj).realmSet$custom_on2((String) json.getString("custom_on2"));
            }
        }
        if (json.has("custom_off2")) {
            if (json.isNull("custom_off2")) {
                ((SwitchModelRealmProxyInterface) obj).realmSet$custom_off2(null);
            } else {
                ((SwitchModelRealmProxyInterface) obj).realmSet$custom_off2((String) json.getString("custom_off2"));
            }
        }
        // getBoolean accepts JSON true/false or the strings "true"/"false" in any letter case; any
        // other value throws JSONException.
        if (json.has("switchState")) {
            if (json.isNull("switchState")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'switchState' to null.");
            } else {
                ((SwitchModelRealmProxyInterface) obj).realmSet$switchState((boolean) json.getBoolean("switchState"));
            }
        }
        if (json.has("switchModel")) {
            if (json.isNull("switchModel")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'switchModel' to null.");
            } else {
                ((SwitchModelRealmProxyInterface) obj).realmSet$switchModel((boolean) json.getBoolean("switchModel"));
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    @TargetApi(11)
    public static SwitchModel createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Fields are collected into a plain new SwitchModel and handed to realm.copyToRealm only after the
        // whole JSON object is read. A throw midway passes nothing to realm.copyToRealm.
        final SwitchModel obj = new SwitchModel();
        // beginObject requires the reader to be at the start of an object; the loop then consumes
        // name/value pairs until the closing brace.
        reader.beginObject();
        while (reader.hasNext()) {
            // Names are compared exactly, so "SwitchName" falls through to skipValue. A name
            // repeated in the stream is set again and the last value wins; for example, switch_id
            // 1 then switch_id 2 gives 2.
            final String name = reader.nextName();
            if (name.equals("switchName")) {
                // skipValue consumes the null token so the reader stays in step. In the three
                // primitive branches it runs before the throw, so the reader is left past the
                // null.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SwitchModelRealmProxyInterface) obj).realmSet$switchName(null);
                } else {
                    ((SwitchModelRealmProxyInterface) obj).realmSet$switchName((String) reader.nextString());
                }
            } else if (name.equals("deviceAddress")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SwitchModelRealmProxyInterface) obj).realmSet$deviceAddress(null);
                } else {
                    ((SwitchModelRealmProxyInterface) obj).realmSet$deviceAddress((String) reader.nextString());
                }
            } else if (name.equals("switch_id")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'switch_id' to null.");
                } else {
                    ((SwitchModelRealmProxyInterface) obj).realmSet$switch_id((int) reader.nextInt());
                }
            } else if (name.equals("custom_on1")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SwitchModelRealmProxyInterface) obj).realmSet$custom_on1(null);
                } else {
                    ((SwitchModelRealmProxyInterface) obj).realmSet$custom_on1((String) reader.nextString());
                }
            } else if (name.equals("custom_off1")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SwitchModelRealmProxyInterface) obj).realmSet$custom_off1(null);
                } else {
                    ((SwitchModelRealmProxyInterface) obj).realmSet$custom_off1((String) reader.nextString());
                }
            } else if (name.equals("custom_on2")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SwitchModelRealmProxyInterface) obj).realmSet$custom_on2(null);
                } else {
                    ((SwitchModelRealmProxyInterface) obj).realmSet$custom_on2((String) reader.nextString());
                }
            } else if (name.equals("custom_off2")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SwitchModelRealmProxyInterface) obj).realmSet$custom_off2(null);
                } else {
                    ((SwitchModelRealmProxyInterface) obj).realmSet$custom_off2((String) reader.nextString());
                }
            } else if (name.equals("switchState")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'switchState' to null.");
                } else {
                    ((SwitchModelRealmProxyInterface) obj).realmSet$switchState((boolean) reader.nextBoolean());
                }
            } else if (name.equals("switchModel")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'switchModel' to null.");
                } else {
                    ((SwitchModelRealmProxyInterface) obj).realmSet$switchModel((boolean) reader.nextBoolean());
                }
            } else {
                // For an unknown name the whole value is skipped, nested objects or arrays
                // included, so extra keys don't stop the read.
                reader.skipValue();
            }
        }
        // endObject consumes the closing brace and leaves the reader after this object for any
        // caller that keeps reading.
        reader.endObject();
        // The returned object is the managed copy from copyToRealm, not obj, which stays a plain
        // SwitchModel.
        return realm.copyToRealm(obj);
    }

    /**
     * Resolves object against realm in three steps. A proxy bound to a Realm on another thread
     * throws. A proxy already in a Realm at the same path is returned as is. Otherwise a copy made
     * earlier in this operation is reused from cache, or copy makes a new one. A proxy from a
     * Realm on this thread but at a different path passes the first two tests and is copied.
     */
    public static SwitchModel copyOrUpdate(Realm realm, SwitchModel object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm realmLocal = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
            // Compares the threadId fields of the two BaseRealm instances; matching ids let the
            // object through to the path test below.
            if (realmLocal.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                        " threads cannot be copied into this Realm instance.");
            }
        }
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        final BaseRealm.RealmObjectContext threadContext = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        // cache maps source objects to their managed copies for one copy operation, so the same
        // source met twice yields one object.
        RealmObjectProxy cachedRealmObject = (RealmObjectProxy) cache.get(object);
        if (cachedRealmObject != null) {
            return (SwitchModel) cachedRealmObject;
        }

        return copy(realm, object, update, cache);
    }

    /**
     * Makes a new managed SwitchModel and copies all nine fields from newObject through the proxy
     * interface. The cache is checked again here because copy is public and can be called without
     * going through copyOrUpdate.
     */
    public static SwitchModel copy(Realm realm, SwitchModel newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy realmObject = (RealmObjectProxy) cache.get(newObject);
        if (realmObject != null) {
            return (SwitchModel) realmObject;
        }

        final SwitchModel realmObjectCopy = realm.createObjectInternal(SwitchModel.class, false, Collections.<String>emptyList());
        // The cache entry is added before any field is copied, so a lookup of newObject made while
        // the fields are being set already finds the new object.
        cache.put(newObject, (RealmObjectProxy) realmObjectCopy);
        ((SwitchModelRealmProxyInterface) realmObjectCopy).realmSet$switchName(((SwitchModelRealmProxyInterface) newObject).realmGet$switchName());
        ((SwitchModelRealmProxyInterface) realmObjectCopy).realmSet$deviceAddress(((SwitchModelRealmProxyInterface) newObject).realmGet$deviceAddress());
        ((SwitchModelRealmProxyInterface) realmObjectCopy).realmSet$switch_id(((SwitchModelRealmProxyInterface) newObject).realmGet$switch_id());
        ((SwitchModelRealmProxyInterface) realmObjectCopy).realmSet$custom_on1(((SwitchModelRealmProxyInterface) newObject).realmGet$custom_on1());
        ((SwitchModelRealmProxyInterface) realmObjectCopy).realmSet$custom_off1(((SwitchModelRealmProxyInterface) newObject).realmGet$custom_off1());
        ((SwitchModelRealmProxyInterface) realmObjectCopy).realmSet$custom_on2(((SwitchModelRealmProxyInterface) newObject).realmGet$custom_on2());
        ((SwitchModelRealmProxyInterface) realmObjectCopy).realmSet$custom_off2(((SwitchModelRealmProxyInterface) newObject).realmGet$custom_off2());
        ((SwitchModelRealmProxyInterface) realmObjectCopy).realmSet$switchState(((SwitchModelRealmProxyInterface) newObject).realmGet$switchState());
        ((SwitchModelRealmProxyInterface) realmObjectCopy).realmSet$switchModel(((SwitchModelRealmProxyInterface) newObject).realmGet$switchModel());
        return realmObjectCopy;
    }

    /**
     * Writes object into a new row with native Table calls instead of the proxy setters, and
     * returns the row's index. A proxy already in a Realm at the same path is not written; its
     * current row index is returned instead.
     */
    public static long insert(Realm realm, SwitchModel object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(SwitchModel.class);
        long tableNativePtr = table.getNativePtr();
        // The column info comes from this realm's schema, so the indices match the table whose
        // native pointer is used below.
        SwitchModelColumnInfo columnInfo = (SwitchModelColumnInfo) realm.schema.getColumnInfo(SwitchModel.class);
        // Adds one empty row; its index is recorded in cache before any field is set.
        long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
        cache.put(object, rowIndex);
        // A null string is skipped rather than written, so that column keeps whatever value the
        // new row starts with; insertOrUpdate writes null explicitly instead.
        String realmGet$switchName = ((SwitchModelRealmProxyInterface) object).realmGet$switchName();
        if (realmGet$switchName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.switchNameIndex, rowIndex, realmGet$switchName, false);
        }
        String realmGet$deviceAddress = ((SwitchModelRealmProxyInterface) object).realmGet$deviceAddress();
        if (realmGet$deviceAddress != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.deviceAddressIndex, rowIndex, realmGet$deviceAddress, false);
        }
        // Primitive fields have no null case and are written unconditionally; switch_id's int
        // widens to the long that nativeSetLong takes.
        Table.nativeSetLong(tableNativePtr, columnInfo.switchIdIndex, rowIndex, ((SwitchModelRealmProxyInterface) object).realmGet$switch_id(), false);
        String realmGet$custom_on1 = ((SwitchModelRealmProxyInterface) object).realmGet$custom_on1();
        if (realmGet$custom_on1 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.customOn1Index, rowIndex, realmGet$custom_on1, false);
        }
        String realmGet$custom_off1 = ((SwitchModelRealmProxyInterface) object).realmGet$custom_off1();
        if (realmGet$custom_off1 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.customOff1Index, rowIndex, realmGet$custom_off1, false);
        }
        String realmGet$custom_on2 = ((SwitchModelRealmProxyInterface) object).realmGet$custom_on2();
        if (realmGet$custom_on2 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.customOn2Index, rowIndex, realmGet$custom_on2, false);
        }
        String realmGet$custom_off2 = ((SwitchModelRealmProxyInterface) object).realmGet$custom_off2();
        if (realmGet$custom_off2 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.customOff2Index, rowIndex, realmGet$custom_off2, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.switchStateIndex, rowIndex, ((SwitchModelRealmProxyInterface) object).realmGet$switchState(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.switchModelIndex, rowIndex, ((SwitchModelRealmProxyInterface) object).realmGet$switchModel(), false);
        return rowIndex;
    }

    /**
     * Batch form of insert; the table pointer and column info are fetched once for the whole
     * iterator. An object already in cache is skipped, so a source that appears twice gets one
     * row; for example, objects a, b, a add two rows. Each element is cast to SwitchModel, so an
     * element of another model type throws ClassCastException.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(SwitchModel.class);
        long tableNativePtr = table.getNativePtr();
        SwitchModelColumnInfo columnInfo = (SwitchModelColumnInfo) realm.schema.getColumnInfo(SwitchModel.class);
        com.dallarex.swdevice.SwitchModel object = null;
        while (objects.hasNext()) {
            object = (com.dallarex.swdevice.SwitchModel) objects.next();
            if(!cache.containsKey(object)) {
                // A proxy already in this Realm's file gets its existing row index recorded in
                // cache, and no new row is added.
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
                cache.put(object, rowIndex);
                String realmGet$switchName = ((SwitchModelRealmProxyInterface) object).realmGet$switchName();
                if (realmGet$switchName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.switchNameIndex, rowIndex, realmGet$switchName, false);
                }
                String realmGet$deviceAddress = ((SwitchModelRealmProxyInterface) object).realmGet$deviceAddress();
                if (realmGet$deviceAddress != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.deviceAddressIndex, rowIndex, realmGet$deviceAddress, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.switchIdIndex, rowIndex, ((SwitchModelRealmProxyInterface) object).realmGet$switch_id(), false);
                String realmGet$custom_on1 = ((SwitchModelRealmProxyInterface) object).realmGet$custom_on1();
                if (realmGet$custom_on1 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.customOn1Index, rowIndex, realmGet$custom_on1, false);
                }
                String realmGet$custom_off1 = ((SwitchModelRealmProxyInterface) object).realmGet$custom_off1();
                if (realmGet$custom_off1 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.customOff1Index, rowIndex, realmGet$custom_off1, false);
                }
                String realmGet$custom_on2 = ((SwitchModelRealmProxyInterface) object).realmGet$custom_on2();
                if (realmGet$custom_on2 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.customOn2Index, rowIndex, realmGet$custom_on2, false);
                }
                String realmGet$custom_off2 = ((SwitchModelRealmProxyInterface) object).realmGet$custom_off2();
                if (realmGet$custom_off2 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.customOff2Index, rowIndex, realmGet$custom_off2, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.switchStateIndex, rowIndex, ((SwitchModelRealmProxyInterface) object).realmGet$switchState(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.switchModelIndex, rowIndex, ((SwitchModelRealmProxyInterface) object).realmGet$switchModel(), false);
            }
        }
    }

    /**
     * Works like insert, except that null strings are written with nativeSetNull instead of being
     * skipped. For an object not already in this Realm's file it adds a new row each time; it does
     * not search the table for a matching row.
     */
    public static long insertOrUpdate(Realm realm, SwitchModel object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(SwitchModel.class);
        long tableNativePtr = table.getNativePtr();
        SwitchModelColumnInfo columnInfo = (SwitchModelColumnInfo) realm.schema.getColumnInfo(SwitchModel.class);
        long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
        cache.put(object, rowIndex);
        String realmGet$switchName = ((SwitchModelRealmProxyInterface) object).realmGet$switchName();
        if (realmGet$switchName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.switchNameIndex, rowIndex, realmGet$switchName, false);
        } else {
            // This explicit null write means the column ends up null whatever value a fresh row
            // starts with.
            Table.nativeSetNull(tableNativePtr, columnInfo.switchNameIndex, rowIndex, false);
        }
        String realmGet$deviceAddress = ((SwitchModelRealmProxyInterface) object).realmGet$deviceAddress();
        if (realmGet$deviceAddress != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.deviceAddressIndex, rowIndex, realmGet$deviceAddress, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.deviceAddressIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.switchIdIndex, rowIndex, ((SwitchModelRealmProxyInterface) object).realmGet$switch_id(), false);
        String realmGet$custom_on1 = ((SwitchModelRealmProxyInterface) object).realmGet$custom_on1();
        if (realmGet$custom_on1 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.customOn1Index, rowIndex, realmGet$custom_on1, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.customOn1Index, rowIndex, false);
        }
        String realmGet$custom_off1 = ((SwitchModelRealmProxyInterface) object).realmGet$custom_off1();
        if (realmGet$custom_off1 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.customOff1Index, rowIndex, realmGet$custom_off1, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.customOff1Index, rowIndex, false);
        }
        String realmGet$custom_on2 = ((SwitchModelRealmProxyInterface) object).realmGet$custom_on2();
        if (realmGet$custom_on2 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.customOn2Index, rowIndex, realmGet$custom_on2, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.customOn2Index, rowIndex, false);
        }
        String realmGet$custom_off2 = ((SwitchModelRealmProxyInterface) object).realmGet$custom_off2();
        if (realmGet$custom_off2 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.customOff2Index, rowIndex, realmGet$custom_off2, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.customOff2Index, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.switchStateIndex, rowIndex, ((SwitchModelRealmProxyInterface) object).realmGet$switchState(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.switchModelIndex, rowIndex, ((SwitchModelRealmProxyInterface) object).realmGet$switchModel(), false);
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate, with the same cache de-duplication and the same shortcut for
     * objects already in this Realm's file as the batch insert.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(SwitchModel.class);
        long tableNativePtr = table.getNativePtr();
        SwitchModelColumnInfo columnInfo = (SwitchModelColumnInfo) realm.schema.getColumnInfo(SwitchModel.class);
        com.dallarex.swdevice.SwitchModel object = null;
        while (objects.hasNext()) {
            object = (com.dallarex.swdevice.SwitchModel) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
                cache.put(object, rowIndex);
                String realmGet$switchName = ((SwitchModelRealmProxyInterface) object).realmGet$switchName();
                if (realmGet$switchName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.switchNameIndex, rowIndex, realmGet$switchName, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.switchNameIndex, rowIndex, false);
                }
                String realmGet$deviceAddress = ((SwitchModelRealmProxyInterface) object).realmGet$deviceAddress();
                if (realmGet$deviceAddress != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.deviceAddressIndex, rowIndex, realmGet$deviceAddress, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.deviceAddressIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.switchIdIndex, rowIndex, ((SwitchModelRealmProxyInterface) object).realmGet$switch_id(), false);
                String realmGet$custom_on1 = ((SwitchModelRealmProxyInterface) object).realmGet$custom_on1();
                if (realmGet$custom_on1 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.customOn1Index, rowIndex, realmGet$custom_on1, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.customOn1Index, rowIndex, false);
                }
                String realmGet$custom_off1 = ((SwitchModelRealmProxyInterface) object).realmGet$custom_off1();
                if (realmGet$custom_off1 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.customOff1Index, rowIndex, realmGet$custom_off1, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.customOff1Index, rowIndex, false);
                }
                String realmGet$custom_on2 = ((SwitchModelRealmProxyInterface) object).realmGet$custom_on2();
                if (realmGet$custom_on2 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.customOn2Index, rowIndex, realmGet$custom_on2, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.customOn2Index, rowIndex, false);
                }
                String realmGet$custom_off2 = ((SwitchModelRealmProxyInterface) object).realmGet$custom_off2();
                if (realmGet$custom_off2 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.customOff2Index, rowIndex, realmGet$custom_off2, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.customOff2Index, rowIndex, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.switchStateIndex, rowIndex, ((SwitchModelRealmProxyInterface) object).realmGet$switchState(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.switchModelIndex, rowIndex, ((SwitchModelRealmProxyInterface) object).realmGet$switchModel(), false);
            }
        }
    }

    /**
     * Copies a managed object into a plain SwitchModel and tracks depth through cache, so one
     * source yields one copy within a call tree. Returns null when currentDepth exceeds maxDepth
     * or when realmObject is null.
     */
    public static SwitchModel createDetachedCopy(SwitchModel realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        SwitchModel unmanagedObject;
        if (cachedObject != null) {
            // A cached copy made at the same or a shallower depth is returned unchanged. A copy
            // made deeper is reused, refilled and given the lower minDepth. For example, a copy
            // cached at depth 2 and reached again at depth 1 is refilled and gets minDepth 1;
            // reached later at depth 3, it is returned as is.
            if (currentDepth >= cachedObject.minDepth) {
                return (SwitchModel) cachedObject.object;
            } else {
                unmanagedObject = (SwitchModel) cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            unmanagedObject = new SwitchModel();
            // The new copy is cached, with currentDepth as its minDepth, before its fields are
            // filled.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        ((SwitchModelRealmProxyInterface) unmanagedObject).realmSet$switchName(((SwitchModelRealmProxyInterface) realmObject).realmGet$switchName());
        ((SwitchModelRealmProxyInterface) unmanagedObject).realmSet$deviceAddress(((SwitchModelRealmProxyInterface) realmObject).realmGet$deviceAddress());
        ((SwitchModelRealmProxyInterface) unmanagedObject).realmSet$switch_id(((SwitchModelRealmProxyInterface) realmObject).realmGet$switch_id());
        ((SwitchModelRealmProxyInterface) unmanagedObject).realmSet$custom_on1(((SwitchModelRealmProxyInterface) realmObject).realmGet$custom_on1());
        ((SwitchModelRealmProxyInterface) unmanagedObject).realmSet$custom_off1(((SwitchModelRealmProxyInterface) realmObject).realmGet$custom_off1());
        ((SwitchModelRealmProxyInterface) unmanagedObject).realmSet$custom_on2(((SwitchModelRealmProxyInterface) realmObject).realmGet$custom_on2());
        ((SwitchModelRealmProxyInterface) unmanagedObject).realmSet$custom_off2(((SwitchModelRealmProxyInterface) realmObject).realmGet$custom_off2());
        ((SwitchModelRealmProxyInterface) unmanagedObject).realmSet$switchState(((SwitchModelRealmProxyInterface) realmObject).realmGet$switchState());
        ((SwitchModelRealmProxyInterface) unmanagedObject).realmSet$switchModel(((SwitchModelRealmProxyInterface) realmObject).realmGet$switchModel());
        return unmanagedObject;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // An object that RealmObject.isValid rejects prints "Invalid object" without reading the
        // row.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // The output looks like SwitchModel =
        // [{switchName:Lamp},{deviceAddress:null},{switch_id:3},...,{switchModel:false}], and a
        // null string prints as the word null. Each string getter runs twice: once for the null
        // test and once for the append.
        StringBuilder stringBuilder = new StringBuilder("SwitchModel = [");
        stringBuilder.append("{switchName:");
        stringBuilder.append(realmGet$switchName() != null ? realmGet$switchName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{deviceAddress:");
        stringBuilder.append(realmGet$deviceAddress() != null ? realmGet$deviceAddress() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{switch_id:");
        stringBuilder.append(realmGet$switch_id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{custom_on1:");
        stringBuilder.append(realmGet$custom_on1() != null ? realmGet$custom_on1() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{custom_off1:");
        stringBuilder.append(realmGet$custom_off1() != null ? realmGet$custom_off1() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{custom_on2:");
        stringBuilder.append(realmGet$custom_on2() != null ? realmGet$custom_on2() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{custom_off2:");
        stringBuilder.append(realmGet$custom_off2() != null ? realmGet$custom_off2() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{switchState:");
        stringBuilder.append(realmGet$switchState());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{switchModel:");
        stringBuilder.append(realmGet$switchModel());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Returns null until realm$injectObjectContext has run; copyOrUpdate and the insert helpers
     * call getRealm$realm() on this result.
     */
    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Combines the Realm file path, the table name and the row index with the 17/31 scheme, so two
     * proxies on the same row of the same file get the same hash. None of the three values passes
     * through checkIfValid first.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the long index into an int by XOR of its two halves: index 5 gives 5, while
        // 4294967296 gives 1 because its high half is 1 and its low half is 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * The same literal that initTable and validateTable pass to hasTable and getTable.
     */
    public static String getTableName() {
        return "class_SwitchModel";
    }
}
