/*
 * Maps WifiBean objects onto rows of the "class_WifiBean" table: 'mac' is a nullable string
 * primary key, 'name' and 'headPortrait' are nullable strings, 'isLight' is a non-null boolean,
 * and 'models' is a list of links to SwitchModel rows. Each instance reaches its row through
 * proxyState, which realm$injectObjectContext fills from the per-thread BaseRealm.objectContext
 * that createOrUpdateUsingJsonObject and copyOrUpdate set just before calling the constructor and
 * clear in a finally block. The static methods build the schema and table, and check that an
 * existing table matches them; validateTable returns the column indices that the accessors read.
 * Other static methods bring data in from JSON objects, JSON streams, copies, updates and native
 * inserts, and take it back out as detached copies. SwitchModel entries go to
 * SwitchModelRealmProxy's matching method with the same cache, so a source object reached more
 * than once maps to one row or one copy.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import com.dallarex.swdevice.wifi.WifiBean;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.ColumnInfo;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiBeanRealmProxy extends com.dallarex.swdevice.wifi.WifiBean
        implements RealmObjectProxy, WifiBeanRealmProxyInterface {

    /**
     * Holds the five field names in declaration order. The same five columns are what initTable
     * creates and what validateTable counts.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("mac");
        fieldNames.add("name");
        fieldNames.add("isLight");
        fieldNames.add("headPortrait");
        fieldNames.add("models");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Holds the column positions that every getter and setter reads. It is assigned only in
     * realm$injectObjectContext.
     */
    private ColumnIndices columnInfo;
    private ProxyState<com.dallarex.swdevice.wifi.WifiBean> proxyState;
    /**
     * Holds the list wrapper that realmGet$models builds on its first call. Each later call
     * returns this same instance.
     */
    private RealmList<com.dallarex.swdevice.SwitchModel> modelsRealmList;

    /**
     * Resolves each field's column position by name from a live table. The positions may differ
     * from one Realm file to another, so accessors never hard-code them.
     */
    static final class ColumnIndices extends ColumnInfo
            implements Cloneable {

        public long macIndex;
        public long nameIndex;
        public long isLightIndex;
        public long headPortraitIndex;
        public long modelsIndex;

        ColumnIndices(String path, Table table) {
            // The map is sized for exactly the five fields. setIndicesMap also registers it, so
            // the positions can be looked up by field name as well as through the public fields.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(5);
            // Each lookup is given the path and the class name "WifiBean", which lets a failed
            // lookup report which file and class it concerns.
            this.macIndex = getValidColumnIndex(path, table, "WifiBean", "mac");
            indicesMap.put("mac", this.macIndex);
            this.nameIndex = getValidColumnIndex(path, table, "WifiBean", "name");
            indicesMap.put("name", this.nameIndex);
            this.isLightIndex = getValidColumnIndex(path, table, "WifiBean", "isLight");
            indicesMap.put("isLight", this.isLightIndex);
            this.headPortraitIndex = getValidColumnIndex(path, table, "WifiBean", "headPortrait");
            indicesMap.put("headPortrait", this.headPortraitIndex);
            this.modelsIndex = getValidColumnIndex(path, table, "WifiBean", "models");
            indicesMap.put("models", this.modelsIndex);

            setIndicesMap(indicesMap);
        }

        /**
         * Returns duplicate(), as clone() does, so both paths produce a ColumnIndices rather than
         * a plain ColumnInfo.
         */
        @Override
        public ColumnInfo b() {
            return duplicate();
        }

        @Override
        public final void copyColumnInfoFrom(ColumnInfo other) {
            // The cast throws ClassCastException if other is not a ColumnIndices. Callers must
            // pass info that was built for this same class.
            final ColumnIndices otherInfo = (ColumnIndices) other;
            this.macIndex = otherInfo.macIndex;
            this.nameIndex = otherInfo.nameIndex;
            this.isLightIndex = otherInfo.isLightIndex;
            this.headPortraitIndex = otherInfo.headPortraitIndex;
            this.modelsIndex = otherInfo.modelsIndex;

            // The name map is taken from other as well as the five fields, so lookups by name and
            // by field agree after the copy.
            setIndicesMap(otherInfo.getIndicesMap());
        }

        @Override
        public final ColumnIndices clone() {
            return duplicate();
        }

        public final ColumnIndices duplicate() {
            // The cast relies on the inherited method returning an instance of this class.
            return (ColumnIndices) super.b();
        }

    }

    /**
     * proxyState is assigned only in realm$injectObjectContext, so that call must already have run
     * when this line executes, or it throws NullPointerException. Until this line, the setters
     * treat the object as still under construction.
     */
    WifiBeanRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    @SuppressWarnings("cast")
    public void realm$injectObjectContext() {
        // Injection happens at most once. A second call keeps the row and Realm that were bound
        // first.
        if (this.proxyState != null) {
            return;
        }
        // The context belongs to the current thread, so the caller must fill it with
        // objectContext.set before constructing the proxy. createOrUpdateUsingJsonObject and
        // copyOrUpdate both do this.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (ColumnIndices) context.getColumnInfo();
        this.proxyState = new ProxyState<com.dallarex.swdevice.wifi.WifiBean>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // These two values are read back by the setters while construction is running. They decide
        // whether assignments are written and which list fields are skipped.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludedFields());
    }

    @Override
    public String realmGet$mac() {
        // Every getter checks the Realm first, so a read after the Realm is no longer valid fails
        // instead of touching the row.
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.macIndex);
    }

    @Override
    public void realmSet$mac(String value) {
        // While under construction this setter does nothing, so the key is never written through
        // it. The key reaches the row through createObjectInternal or addEmptyRowWithPrimaryKey in
        // the static methods. After construction, every call throws, even when the value is
        // unchanged.
        if (!proxyState.isUnderConstruction()) {
            // Primary Key can only be set while the object is under construction
            proxyState.getRealm$realm().checkIfValid();
            throw new io.realm.exceptions.RealmException("Primary key field 'mac' cannot be changed after object was created.");
        }
    }

    @Override
    public String realmGet$name() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.nameIndex);
    }

    @Override
    public void realmSet$name(String value) {
        // There are two write paths. During construction the value goes through the row's Table
        // with a trailing true argument and no validity check. Afterwards the Realm is checked and
        // the value goes through the Row itself.
        if (proxyState.isUnderConstruction()) {
            // When the context does not accept default values, any assignment made during
            // construction is dropped and the row keeps its stored value.
            // createOrUpdateUsingJsonObject and copyOrUpdate set this to false when they wrap an
            // existing row.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // Null becomes setNull. This works because initTable creates 'name' as a nullable
            // column.
            if (value == null) {
                row.getTable().setNull(columnInfo.nameIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.nameIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.nameIndex);
            } else {
                proxyState.getRow$realm().setString(columnInfo.nameIndex, value);
            }
        }
    }

    @Override
    public boolean realmGet$isLight() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBoolean(columnInfo.isLightIndex);
    }

    @Override
    public void realmSet$isLight(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // The boolean column is non-nullable, so there is no null branch. A primitive boolean
            // can always be written.
            row.getTable().setBoolean(columnInfo.isLightIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setBoolean(columnInfo.isLightIndex, value);
        }
    }

    @Override
    public String realmGet$headPortrait() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.headPortraitIndex);
    }

    @Override
    public void realmSet$headPortrait(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // Follows the same pattern as 'name': nullable column, null becomes setNull, and
            // assignments during construction are dropped unless defaults are accepted.
            if (value == null) {
                row.getTable().setNull(columnInfo.headPortraitIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.headPortraitIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.headPortraitIndex);
            } else {
                proxyState.getRow$realm().setString(columnInfo.headPortraitIndex, value);
            }
        }
    }

    @Override
    public RealmList<com.dallarex.swdevice.SwitchModel> realmGet$models() {
        proxyState.getRealm$realm().checkIfValid();
        // The wrapper is made once per proxy and reused. Changes made through it act on the row's
        // link list directly.
        if (modelsRealmList != null) {
            return modelsRealmList;
        } else {
            modelsRealmList = new RealmList<com.dallarex.swdevice.SwitchModel>(com.dallarex.swdevice.SwitchModel.class, proxyState.getRow$realm().getLinkList(columnInfo.modelsIndex), proxyState.getRealm$realm());
            return modelsRealmList;
        }
    }

    /**
     * When the list holds unmanaged items in the first branch, a new list is built and the
     * caller's list is not changed. Null entries and managed entries are carried over as they are;
     * every other entry is replaced by realm.copyToRealm(item).
     */
    @Override
    public void realmSet$models(RealmList<com.dallarex.swdevice.SwitchModel> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // This returns without any change while "models" is in proxyState.getExcludeFields$realm().
            // createOrUpdateUsingJsonObject puts "models" in the excluded fields it passes to
            // realm.createObjectInternal, and sets the list itself afterwards.
            if (proxyState.getExcludeFields$realm().contains("models")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<com.dallarex.swdevice.SwitchModel> original = value;
                value = new RealmList<com.dallarex.swdevice.SwitchModel>();
                for (com.dallarex.swdevice.SwitchModel item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }
        // Both paths arrive here. Under construction, any unmanaged list has already been rebuilt
        // from managed items. After construction, the list is used exactly as the caller passed
        // it.
        proxyState.getRealm$realm().checkIfValid();
        // The list is replaced, not merged. Existing links are dropped before the new elements are
        // linked, so the final order matches value's iteration order.
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.modelsIndex);
        links.clear();
        // Null stops here, after links.clear() has already run for the existing list.
        if (value == null) {
            return;
        }
        // Every element must be managed, valid, and held by the very same Realm instance (a
        // reference comparison). Otherwise IllegalArgumentException is thrown. Elements before a
        // failing one have already been passed to links.add, so a failure partway leaves them in
        // place.
        for (RealmModel linkedObject : value) {
            if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {
                throw new java.lang.IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (((RealmObjectProxy) linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new java.lang.IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            // Only each element's row index is stored, which is why elements must come from this
            // Realm's tables.
            links.add(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Running this twice is harmless. The schema is created only when "WifiBean" is absent, and
     * otherwise the existing schema is returned unchanged.
     */
    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        if (!realmSchema.contains("WifiBean")) {
            RealmObjectSchema realmObjectSchema = realmSchema.create("WifiBean");
            // The three flags match initTable. 'mac' is the only property with the first two set,
            // and it is the column that initTable indexes and makes the key. 'isLight' is the only
            // property with the third flag set, and it is the only column created non-nullable.
            realmObjectSchema.add(new Property("mac", RealmFieldType.STRING, true, true, false));
            realmObjectSchema.add(new Property("name", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("isLight", RealmFieldType.BOOLEAN, false, false, true));
            realmObjectSchema.add(new Property("headPortrait", RealmFieldType.STRING, false, false, false));
            // The SwitchModel schema must exist before the 'models' property, because that
            // property is built from realmSchema.get("SwitchModel").
            if (!realmSchema.contains("SwitchModel")) {
                SwitchModelRealmProxy.createRealmObjectSchema(realmSchema);
            }
            realmObjectSchema.add(new Property("models", RealmFieldType.LIST, realmSchema.get("SwitchModel")));
            return realmObjectSchema;
        }
        return realmSchema.get("WifiBean");
    }

    /**
     * Creates and lays out the table only when it is missing, and otherwise returns the existing
     * table untouched. It is never reshaped here.
     */
    public static Table initTable(SharedRealm sharedRealm) {
        if (!sharedRealm.hasTable("class_WifiBean")) {
            Table table = sharedRealm.getTable("class_WifiBean");
            // The third argument makes the column nullable. That is true for the three string
            // columns, including the key, and false for 'isLight'.
            table.addColumn(RealmFieldType.STRING, "mac", true);
            table.addColumn(RealmFieldType.STRING, "name", true);
            table.addColumn(RealmFieldType.BOOLEAN, "isLight", false);
            table.addColumn(RealmFieldType.STRING, "headPortrait", true);
            // The SwitchModel table must exist first, because addColumnLink needs it as the link
            // target of 'models'.
            if (!sharedRealm.hasTable("class_SwitchModel")) {
                SwitchModelRealmProxy.initTable(sharedRealm);
            }
            table.addColumnLink(RealmFieldType.LIST, "models", sharedRealm.getTable("class_SwitchModel"));
            // The key column gets both a search index and key status. validateTable later requires
            // both.
            table.addSearchIndex(table.getColumnIndex("mac"));
            table.setPrimaryKey("mac");
            return table;
        }
        return sharedRealm.getTable("class_WifiBean");
    }

    /**
     * Compares an existing table with what this class expects and throws
     * RealmMigrationNeededException at the first mismatch. If the table passes, it returns the
     * resolved column positions.
     */
    public static WifiBeanRealmProxy.ColumnIndices validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.hasTable("class_WifiBean")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(sharedRealm.getPath(), "The 'WifiBean' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_WifiBean");
        final long columnCount = table.getColumnCount();
        // A smaller column count always fails. A larger one fails unless allowExtraColumns is
        // true. For example, a table with 6 columns passes with a debug log when extra columns are
        // allowed, while one with 4 columns always throws.
        if (columnCount != 5) {
            if (columnCount < 5) {
                throw new io.realm.exceptions.RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 5 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.debug("Field count is more than expected - expected 5 but was %1$d", columnCount);
            } else {
                throw new io.realm.exceptions.RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 5 but was " + columnCount);
            }
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Types are keyed by column name, so the checks that follow do not depend on column order.
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The indices are resolved before the key checks, because the key column from table.getPrimaryKey() is
        // compared against macIndex.
        final ColumnIndices columnInfo = new ColumnIndices(sharedRealm.getPath(), table);

        if (!table.hasPrimaryKey()) {
            throw new RealmMigrationNeededException(
                    sharedRealm.getPath(),
                    "Primary key not defined for field 'mac' in existing Realm file. @PrimaryKey was added.");
        }
        // If the key exists but is on another column, the message names that column.
        if (table.getPrimaryKey() != columnInfo.macIndex) {
            throw new RealmMigrationNeededException(
                    sharedRealm.getPath(),
                    "Primary Key annotation definition was changed, from field " + table.getColumnName(table.getPrimaryKey()) + " to field mac");
        }
        if (!columnTypes.containsKey("mac")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mac' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mac") != RealmFieldType.STRING) {
            throw new io.realm.exceptions.RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mac' in existing Realm file.");
        }
        // The key column must be nullable. This matches initTable and the null-key lookups through
        // findFirstNull in the create and insert paths.
        if (!table.isColumnNullable(columnInfo.macIndex)) {
            throw new io.realm.exceptions.RealmMigrationNeededException(sharedRealm.getPath(), "@PrimaryKey field 'mac' does not support null values in the existing Realm file. Migrate using RealmObjectSchema.setNullable(), or mark the field as @Required.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("mac"))) {
            throw new RealmMigrationNeededException(
                    sharedRealm.getPath(),
                    "Index not defined for field 'mac' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        // Each string field is checked in the same order: it must be present, it must be STRING,
        // and it must be nullable.
        if (!columnTypes.containsKey("name")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("name") != RealmFieldType.STRING) {
            throw new io.realm.exceptions.RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'name' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.nameIndex)) {
            throw new io.realm.exceptions.RealmMigrationNeededException(sharedRealm.getPath(), "Field 'name' is required. Either set @Required to field 'name' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("isLight")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'isLight' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isLight") != RealmFieldType.BOOLEAN) {
            throw new io.realm.exceptions.RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'isLight' in existing Realm file.");
        }
        // 'name' and 'headPortrait' must pass table.isColumnNullable for their column, while the primitive
        // 'isLight' must not.
        if (table.isColumnNullable(columnInfo.isLightIndex)) {
            throw new io.realm.exceptions.RealmMigrationNeededException(sharedRealm.getPath(), "Field 'isLight' does support null values in the existing Realm file. Use corresponding boxed type for field 'isLight' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("headPortrait")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'headPortrait' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("headPortrait") != RealmFieldType.STRING) {
            throw new io.realm.exceptions.RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'headPortrait' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.headPortraitIndex)) {
            throw new io.realm.exceptions.RealmMigrationNeededException(sharedRealm.getPath(), "Field 'headPortrait' is required. Either set @Required to field 'headPortrait' or migrate using RealmObjectSchema.setNullable().");
        }
        // 'models' must be a LIST column, the SwitchModel table must exist, and the column's link
        // target must have the same schema as that table.
        if (!columnTypes.containsKey("models")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'models'");
        }
        if (columnTypes.get("models") != RealmFieldType.LIST) {
            throw new io.realm.exceptions.RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'SwitchModel' for field 'models'");
        }
        if (!sharedRealm.hasTable("class_SwitchModel")) {
            throw new io.realm.exceptions.RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_SwitchModel' for field 'models'");
        }
        Table switchModelTable = sharedRealm.getTable("class_SwitchModel");
        // The target table is compared by schema, not by name, so a differently named table with
        // an identical layout still passes.
        if (!table.getLinkTarget(columnInfo.modelsIndex).hasSameSchema(switchModelTable)) {
            throw new io.realm.exceptions.RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmList type for field 'models': '" + table.getLinkTarget(columnInfo.modelsIndex).getName() + "' expected - was '" + switchModelTable.getName() + "'");
        }
        return columnInfo;
    }

    /**
     * Returns the shared unmodifiable list, so callers cannot add to it or remove from it.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * With update true, an existing row with the same 'mac' is reused; a JSON null 'mac' looks up
     * the null key through table.findFirstNull. With no match, or with update false, a new object is created,
     * and the JSON must then contain a 'mac' key (null is allowed) or IllegalArgumentException is
     * thrown.
     */
    public static com.dallarex.swdevice.wifi.WifiBean createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Only "models" can ever be added to this list, hence the capacity of 1.
        final List<String> excludeFields = new ArrayList<String>(1);
        com.dallarex.swdevice.wifi.WifiBean obj = null;
        if (update) {
            Table table = realm.getTable(com.dallarex.swdevice.wifi.WifiBean.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = Table.NO_MATCH;
            if (json.isNull("mac")) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("mac"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // The context wraps the found row with default values refused and nothing
                    // excluded. The finally block clears the context even if the constructor
                    // throws, so a stale row is never left behind for this thread.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(com.dallarex.swdevice.wifi.WifiBean.class), false, Collections.<String> emptyList());
                    obj = new io.realm.WifiBeanRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        if (obj == null) {
            // 'models' is excluded during construction only when the JSON has that key, because it
            // is filled from the array further down.
            if (json.has("models")) {
                excludeFields.add("models");
            }
            if (json.has("mac")) {
                if (json.isNull("mac")) {
                    obj = (io.realm.WifiBeanRealmProxy) realm.createObjectInternal(com.dallarex.swdevice.wifi.WifiBean.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.WifiBeanRealmProxy) realm.createObjectInternal(com.dallarex.swdevice.wifi.WifiBean.class, json.getString("mac"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'mac'.");
            }
        }
        // Only keys present in the JSON are written. On the update path, a field missing from the
        // JSON keeps its stored value. For example, JSON with only "mac" and "isLight" leaves
        // 'name' unchanged.
        if (json.has("name")) {
            if (json.isNull("name")) {
                ((WifiBeanRealmProxyInterface) obj).realmSet$name(null);
            } else {
                ((WifiBeanRealmProxyInterface) obj).realmSet$name((String) json.getString("name"));
            }
        }
        if (json.has("isLight")) {
            if (json.isNull("isLight")) {
                // On the create path the object already exists when this throws, and 'name' may
                // already be set. Nothing here undoes those changes.
                throw new IllegalArgumentException("Trying to set non-nullable field 'isLight' to null.");
            } else {
                ((WifiBeanRealmProxyInterface) obj).realmSet$isLight((boolean) json.getBoolean("isLight"));
            }
        }
        if (json.has("headPortrait")) {
            if (json.isNull("headPortrait")) {
                ((WifiBeanRealmProxyInterface) obj).realmSet$headPortrait(null);
            } else {
                ((WifiBeanRealmProxyInterface) obj).realmSet$headPortrait((String) json.getString("headPortrait"));
            }
        }
        if (json.has("models")) {
            if (json.isNull("models")) {
                ((WifiBeanRealmProxyInterface) obj).realmSet$models(null);
            } else {
                ((WifiBeanRealmProxyInterface) obj).realmGet$models().clear();
                JSONArray array = json.getJSONArray("models");
                for (int i = 0; i < array.length(); i++) {
                    com.dallarex.swdevice.SwitchModel item = SwitchModelRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((WifiBeanRealmProxyInterface) obj).realmGet$models().add(item);
                }
            }
        }
        return obj;
    }

    /**
     * The object is first built unmanaged and only passed to realm.copyToRealm at the end, so a stream that
     * fails partway adds nothing to the Realm from this method.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static com.dallarex.swdevice.wifi.WifiBean createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        boolean jsonHasPrimaryKey = false;
        // The object is unmanaged, so every setter below only changes plain fields until the final
        // copy.
        final com.dallarex.swdevice.wifi.WifiBean obj = new com.dallarex.swdevice.wifi.WifiBean();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("mac")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((WifiBeanRealmProxyInterface) obj).realmSet$mac(null);
                } else {
                    ((WifiBeanRealmProxyInterface) obj).realmSet$mac((String) reader.nextString());
                }
                // A present 'mac' counts as given even when it is null, because null is a valid
                // value for this key.
                jsonHasPrimaryKey = true;
            } else if (name.equals("name")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((WifiBeanRealmProxyInterface) obj).realmSet$name(null);
                } else {
                    ((WifiBeanRealmProxyInterface) obj).realmSet$name((String) reader.nextString());
                }
            } else if (name.equals("isLight")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // The null token is consumed before throwing, which leaves the reader
                    // positioned after the value.
                    throw new IllegalArgumentException("Trying to set non-nullable field 'isLight' to null.");
                } else {
                    ((WifiBeanRealmProxyInterface) obj).realmSet$isLight((boolean) reader.nextBoolean());
                }
            } else if (name.equals("headPortrait")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((WifiBeanRealmProxyInterface) obj).realmSet$headPortrait(null);
                } else {
                    ((WifiBeanRealmProxyInterface) obj).realmSet$headPortrait((String) reader.nextString());
                }
            } else if (name.equals("models")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((WifiBeanRealmProxyInterface) obj).realmSet$models(null);
                } else {
                    ((WifiBeanRealmProxyInterface) obj).realmSet$models(new RealmList<com.dallarex.swdevice.SwitchModel>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        com.dallarex.swdevice.SwitchModel item = SwitchModelRealmProxy.createUsingJsonStream(realm, reader);
                        ((WifiBeanRealmProxyInterface) obj).realmGet$models().add(item);
                    }
                    reader.endArray();
                }
            } else {
                // Unknown keys are skipped along with their whole value, including nested objects
                // and arrays.
                reader.skipValue();
            }
        }
        reader.endObject();
        // The key check runs only after the whole object is read, so 'mac' may appear anywhere
        // among the keys.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'mac'.");
        }
        return realm.copyToRealm(obj);
    }

    public static com.dallarex.swdevice.wifi.WifiBean copyOrUpdate(Realm realm, com.dallarex.swdevice.wifi.WifiBean object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        boolean canUpdate = update;
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy objectProxy = (RealmObjectProxy)object;
            // An object managed by a Realm on another thread is rejected before anything else is
            // checked.
            if (objectProxy.realmGet$proxyState().getRealm$realm() != null && objectProxy.realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
        }
        // An object already managed by a Realm with the same path is returned as it is. Neither a
        // copy nor an update happens.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // A source object already handled during this same call tree returns its existing result,
        // so shared references map to one row.
        Object cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (com.dallarex.swdevice.wifi.WifiBean) cachedRealmObject;
        }
        com.dallarex.swdevice.wifi.WifiBean realmObject = null;
        // The update path is taken only when a row with the same 'mac' already exists. A null
        // 'mac' is looked up through table.findFirstNull. With no match, canUpdate drops to false and a new
        // object is copied, while the caller's update flag is still passed on for the linked
        // SwitchModel items.
        if (canUpdate) {
            Table table = realm.getTable(com.dallarex.swdevice.wifi.WifiBean.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = Table.NO_MATCH;
            Object primaryKeyValue = ((WifiBeanRealmProxyInterface) object).realmGet$mac();
            if (primaryKeyValue == null) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, (String)primaryKeyValue);
            }
            if (rowIndex != Table.NO_MATCH) {
                try {
                    // The context is set with default values refused, so the wrapped existing row
                    // is not changed while the proxy is being built.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(com.dallarex.swdevice.wifi.WifiBean.class), false, Collections.<String> emptyList());
                    realmObject = new io.realm.WifiBeanRealmProxy();
                    // The proxy is cached before update runs, so nested copies that reach the same
                    // source object get this proxy instead of a new lookup.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            } else {
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Always creates a new row from the source's 'mac'. The caller is expected to have ruled out
     * an existing row with that key. A source already in the cache returns the cached proxy
     * instead.
     */
    public static com.dallarex.swdevice.wifi.WifiBean copy(Realm realm, com.dallarex.swdevice.wifi.WifiBean newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        Object cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (com.dallarex.swdevice.wifi.WifiBean) cachedRealmObject;
        }

        com.dallarex.swdevice.wifi.WifiBean realmObject = null;

        Object primaryKeyValue = ((WifiBeanRealmProxyInterface)newObject).realmGet$mac();
        List<String> excludeFields = Collections.emptyList();
        // Nothing is excluded, so the new row comes out of createObjectInternal with its key set
        // before any field below is copied.
        realmObject = (WifiBean) realm.createObjectInternal(com.dallarex.swdevice.wifi.WifiBean.class, primaryKeyValue, false, excludeFields);
        // The cache entry is added before the list is copied, so a SwitchModel chain that leads
        // back to this source resolves to this new proxy.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        WifiBeanRealmProxyInterface realmObjectSource = (WifiBeanRealmProxyInterface) newObject;
        WifiBeanRealmProxyInterface realmObjectCopy = (WifiBeanRealmProxyInterface) realmObject;

        realmObjectCopy.realmSet$name(realmObjectSource.realmGet$name());
        realmObjectCopy.realmSet$isLight(realmObjectSource.realmGet$isLight());
        realmObjectCopy.realmSet$headPortrait(realmObjectSource.realmGet$headPortrait());

        RealmList<com.dallarex.swdevice.SwitchModel> modelsList = realmObjectSource.realmGet$models();
        // A null source list leaves the new row's list empty.
        if (modelsList != null) {
            RealmList<com.dallarex.swdevice.SwitchModel> modelsRealmList = realmObjectCopy.realmGet$models();
            for (int i = 0; i < modelsList.size(); i++) {
                // Items already copied in this call tree are linked directly. Any other item goes
                // through SwitchModelRealmProxy.copyOrUpdate with the caller's update flag.
                com.dallarex.swdevice.SwitchModel modelsItem = (com.dallarex.swdevice.SwitchModel) cache.get(modelsList.get(i));
                if (modelsItem != null) {
                    modelsRealmList.add(modelsItem);
                } else {
                    modelsRealmList.add(SwitchModelRealmProxy.copyOrUpdate(realm, modelsList.get(i), update, cache));
                }
            }
        }

        return realmObject;
    }

    /**
     * Writes the object straight into native table rows without building proxies, and returns the
     * row index. A key that already exists is an error, not an update.
     */
    public static long insert(Realm realm, com.dallarex.swdevice.wifi.WifiBean object, Map<RealmModel, Long> cache) {
        // An object already managed by a Realm with this path is not written again. Its current
        // row index is returned.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(com.dallarex.swdevice.wifi.WifiBean.class);
        long tableNativePtr = table.getNativePtr();
        ColumnIndices columnInfo = (ColumnIndices) realm.schema.getColumnInfo(com.dallarex.swdevice.wifi.WifiBean.class);
        long pkColumnIndex = table.getPrimaryKey();
        String primaryKeyValue = ((WifiBeanRealmProxyInterface) object).realmGet$mac();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // A missing key adds a new row with that key. An existing key goes to
        // throwDuplicatePrimaryKeyException. For example, inserting a bean with mac "A" when "A"
        // is already stored fails, and the stored row is left unchanged.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = table.addEmptyRowWithPrimaryKey(primaryKeyValue, false);
        } else {
            Table.throwDuplicatePrimaryKeyException((Object)primaryKeyValue);
        }
        // The row index is cached before the list is linked, so nested SwitchModel inserts that
        // reach this object again reuse the row.
        cache.put(object, rowIndex);
        String realmGet$name = ((WifiBeanRealmProxyInterface)object).realmGet$name();
        // A null 'name' is simply not written, so the new row keeps whatever value the column
        // received on creation.
        if (realmGet$name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
        }
        // 'isLight' is always written, because a primitive has no null case.
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isLightIndex, rowIndex, ((WifiBeanRealmProxyInterface)object).realmGet$isLight(), false);
        String realmGet$headPortrait = ((WifiBeanRealmProxyInterface)object).realmGet$headPortrait();
        if (realmGet$headPortrait != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.headPortraitIndex, rowIndex, realmGet$headPortrait, false);
        }
        RealmList<com.dallarex.swdevice.SwitchModel> modelsList = ((WifiBeanRealmProxyInterface)object).realmGet$models();
        if (modelsList != null) {
            long modelsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.modelsIndex, rowIndex);
            for (com.dallarex.swdevice.SwitchModel modelsItem : modelsList) {
                // SwitchModel items already inserted in this batch are linked by their cached
                // index. Others are inserted first and then linked, so list order follows the
                // source list.
                Long cacheItemIndexmodels = cache.get(modelsItem);
                if (cacheItemIndexmodels == null) {
                    cacheItemIndexmodels = SwitchModelRealmProxy.insert(realm, modelsItem, cache);
                }
                LinkView.nativeAdd(modelsNativeLinkViewPtr, cacheItemIndexmodels);
            }
        }
        return rowIndex;
    }

    /**
     * The table, column info and key column are looked up once and reused for every object in the
     * iterator.
     */
    public static void insert(Realm realm, java.util.Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(com.dallarex.swdevice.wifi.WifiBean.class);
        long tableNativePtr = table.getNativePtr();
        ColumnIndices columnInfo = (ColumnIndices) realm.schema.getColumnInfo(com.dallarex.swdevice.wifi.WifiBean.class);
        long pkColumnIndex = table.getPrimaryKey();
        com.dallarex.swdevice.wifi.WifiBean object = null;
        while (objects.hasNext()) {
            object = (com.dallarex.swdevice.wifi.WifiBean) objects.next();
            // Objects already in the cache are skipped, including an object that appears twice in
            // the same iterator.
            if (!cache.containsKey(object)) {
                // Objects already managed in this Realm are not written. Their row index is only
                // recorded in the cache and the loop moves on.
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                String primaryKeyValue = ((WifiBeanRealmProxyInterface) object).realmGet$mac();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue == null) {
                    rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                } else {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = table.addEmptyRowWithPrimaryKey(primaryKeyValue, false);
                } else {
                    // The duplicate check runs per object, so a key repeated later in the iterator
                    // throws after the earlier objects have already been written.
                    Table.throwDuplicatePrimaryKeyException((Object)primaryKeyValue);
                }
                cache.put(object, rowIndex);
                String realmGet$name = ((WifiBeanRealmProxyInterface)object).realmGet$name();
                if (realmGet$name != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.isLightIndex, rowIndex, ((WifiBeanRealmProxyInterface)object).realmGet$isLight(), false);
                String realmGet$headPortrait = ((WifiBeanRealmProxyInterface)object).realmGet$headPortrait();
                if (realmGet$headPortrait != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.headPortraitIndex, rowIndex, realmGet$headPortrait, false);
                }
                RealmList<com.dallarex.swdevice.SwitchModel> modelsList = ((WifiBeanRealmProxyInterface)object).realmGet$models();
                if (modelsList != null) {
                    long modelsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.modelsIndex, rowIndex);
                    for (com.dallarex.swdevice.SwitchModel modelsItem : modelsList) {
                        Long cacheItemIndexmodels = cache.get(modelsItem);
                        if (cacheItemIndexmodels == null) {
                            cacheItemIndexmodels = SwitchModelRealmProxy.insert(realm, modelsItem, cache);
                        }
                        LinkView.nativeAdd(modelsNativeLinkViewPtr, cacheItemIndexmodels);
                    }
                }
            }
        }
    }

    /**
     * Like insert, except that an existing row with the same key is overwritten instead of causing
     * an exception.
     */
    public static long insertOrUpdate(Realm realm, com.dallarex.swdevice.wifi.WifiBean object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(com.dallarex.swdevice.wifi.WifiBean.class);
        long tableNativePtr = table.getNativePtr();
        ColumnIndices columnInfo = (ColumnIndices) realm.schema.getColumnInfo(com.dallarex.swdevice.wifi.WifiBean.class);
        long pkColumnIndex = table.getPrimaryKey();
        String primaryKeyValue = ((WifiBeanRealmProxyInterface) object).realmGet$mac();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            // A new row is added only when the key is not found. Otherwise the found row is reused
            // and every field below is rewritten.
            rowIndex = table.addEmptyRowWithPrimaryKey(primaryKeyValue, false);
        }
        cache.put(object, rowIndex);
        String realmGet$name = ((WifiBeanRealmProxyInterface)object).realmGet$name();
        if (realmGet$name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
        } else {
            // Unlike insert, null is written explicitly, so an updated row does not keep an old
            // 'name' or 'headPortrait'.
            Table.nativeSetNull(tableNativePtr, columnInfo.nameIndex, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isLightIndex, rowIndex, ((WifiBeanRealmProxyInterface)object).realmGet$isLight(), false);
        String realmGet$headPortrait = ((WifiBeanRealmProxyInterface)object).realmGet$headPortrait();
        if (realmGet$headPortrait != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.headPortraitIndex, rowIndex, realmGet$headPortrait, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.headPortraitIndex, rowIndex, false);
        }
        long modelsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.modelsIndex, rowIndex);
        // The stored links are cleared even when the source list is null. In that case the row
        // ends with an empty list.
        LinkView.nativeClear(modelsNativeLinkViewPtr);
        RealmList<com.dallarex.swdevice.SwitchModel> modelsList = ((WifiBeanRealmProxyInterface)object).realmGet$models();
        if (modelsList != null) {
            for (com.dallarex.swdevice.SwitchModel modelsItem : modelsList) {
                Long cacheItemIndexmodels = cache.get(modelsItem);
                if (cacheItemIndexmodels == null) {
                    // Missing SwitchModel items are written with insertOrUpdate, so they also
                    // overwrite rows that share their key.
                    cacheItemIndexmodels = SwitchModelRealmProxy.insertOrUpdate(realm, modelsItem, cache);
                }
                LinkView.nativeAdd(modelsNativeLinkViewPtr, cacheItemIndexmodels);
            }
        }
        return rowIndex;
    }

    /**
     * Applies the same steps as the single-object insertOrUpdate to each object in turn, using one
     * table lookup and skipping objects already in the cache.
     */
    public static void insertOrUpdate(Realm realm, java.util.Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(com.dallarex.swdevice.wifi.WifiBean.class);
        long tableNativePtr = table.getNativePtr();
        ColumnIndices columnInfo = (ColumnIndices) realm.schema.getColumnInfo(com.dallarex.swdevice.wifi.WifiBean.class);
        long pkColumnIndex = table.getPrimaryKey();
        com.dallarex.swdevice.wifi.WifiBean object = null;
        while (objects.hasNext()) {
            object = (com.dallarex.swdevice.wifi.WifiBean) objects.next();
            if (!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                String primaryKeyValue = ((WifiBeanRealmProxyInterface) object).realmGet$mac();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue == null) {
                    rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                } else {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = table.addEmptyRowWithPrimaryKey(primaryKeyValue, false);
                }
                cache.put(object, rowIndex);
                String realmGet$name = ((WifiBeanRealmProxyInterface)object).realmGet$name();
                if (realmGet$name != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.nameIndex, rowIndex, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.isLightIndex, rowIndex, ((WifiBeanRealmProxyInterface)object).realmGet$isLight(), false);
                String realmGet$headPortrait = ((WifiBeanRealmProxyInterface)object).realmGet$headPortrait();
                if (realmGet$headPortrait != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.headPortraitIndex, rowIndex, realmGet$headPortrait, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.headPortraitIndex, rowIndex, false);
                }
                long modelsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.modelsIndex, rowIndex);
                LinkView.nativeClear(modelsNativeLinkViewPtr);
                RealmList<com.dallarex.swdevice.SwitchModel> modelsList = ((WifiBeanRealmProxyInterface)object).realmGet$models();
                if (modelsList != null) {
                    for (com.dallarex.swdevice.SwitchModel modelsItem : modelsList) {
                        Long cacheItemIndexmodels = cache.get(modelsItem);
                        if (cacheItemIndexmodels == null) {
                            cacheItemIndexmodels = SwitchModelRealmProxy.insertOrUpdate(realm, modelsItem, cache);
                        }
                        LinkView.nativeAdd(modelsNativeLinkViewPtr, cacheItemIndexmodels);
                    }
                }
            }
        }
    }

    /**
     * Builds an unmanaged copy from a managed object and follows 'models' until currentDepth
     * reaches maxDepth. It returns null once the depth limit is passed or when given null.
     */
    public static com.dallarex.swdevice.wifi.WifiBean createDetachedCopy(com.dallarex.swdevice.wifi.WifiBean realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        com.dallarex.swdevice.wifi.WifiBean unmanagedObject;
        // The cache is keyed by the managed source object, so an object reached twice is copied
        // once. If it is reached again at a shallower depth than the one stored in cachedObject.minDepth,
        // the same instance is refilled so that its list can go deeper. For example, with maxDepth
        // 3, an object first reached at depth 3 has models set to null. When it is reached again
        // at depth 1, its stored depth becomes 1 and its models are filled.
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // An object already copied at this depth or a shallower one is returned as it is,
                // without copying its fields again.
                return (com.dallarex.swdevice.wifi.WifiBean)cachedObject.object;
            } else {
                unmanagedObject = (com.dallarex.swdevice.wifi.WifiBean)cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            unmanagedObject = new com.dallarex.swdevice.wifi.WifiBean();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        WifiBeanRealmProxyInterface unmanagedCopy = (WifiBeanRealmProxyInterface) unmanagedObject;
        WifiBeanRealmProxyInterface realmSource = (WifiBeanRealmProxyInterface) realmObject;
        // The key is copied onto the unmanaged object, where the setter changes only the plain
        // field.
        unmanagedCopy.realmSet$mac(realmSource.realmGet$mac());
        unmanagedCopy.realmSet$name(realmSource.realmGet$name());
        unmanagedCopy.realmSet$isLight(realmSource.realmGet$isLight());
        unmanagedCopy.realmSet$headPortrait(realmSource.realmGet$headPortrait());

        // Deep copy of models
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$models(null);
        } else {
            RealmList<com.dallarex.swdevice.SwitchModel> managedmodelsList = realmSource.realmGet$models();
            RealmList<com.dallarex.swdevice.SwitchModel> unmanagedmodelsList = new RealmList<com.dallarex.swdevice.SwitchModel>();
            unmanagedCopy.realmSet$models(unmanagedmodelsList);
            // Each linked SwitchModel is copied one level deeper through the same cache, so shared
            // items become one shared unmanaged instance.
            int nextDepth = currentDepth + 1;
            int size = managedmodelsList.size();
            for (int i = 0; i < size; i++) {
                com.dallarex.swdevice.SwitchModel item = SwitchModelRealmProxy.createDetachedCopy(managedmodelsList.get(i), nextDepth, maxDepth, cache);
                unmanagedmodelsList.add(item);
            }
        }

        return unmanagedObject;
    }

    /**
     * Overwrites every non-key field of the managed target with the source's values. 'mac' is
     * never touched here.
     */
    static com.dallarex.swdevice.wifi.WifiBean update(Realm realm, com.dallarex.swdevice.wifi.WifiBean realmObject, com.dallarex.swdevice.wifi.WifiBean newObject, Map<RealmModel, RealmObjectProxy> cache) {
        WifiBeanRealmProxyInterface realmObjectTarget = (WifiBeanRealmProxyInterface) realmObject;
        WifiBeanRealmProxyInterface realmObjectSource = (WifiBeanRealmProxyInterface) newObject;
        realmObjectTarget.realmSet$name(realmObjectSource.realmGet$name());
        realmObjectTarget.realmSet$isLight(realmObjectSource.realmGet$isLight());
        realmObjectTarget.realmSet$headPortrait(realmObjectSource.realmGet$headPortrait());
        RealmList<com.dallarex.swdevice.SwitchModel> modelsList = realmObjectSource.realmGet$models();
        RealmList<com.dallarex.swdevice.SwitchModel> modelsRealmList = realmObjectTarget.realmGet$models();
        // The target list is always emptied first, so a null source list leaves it empty and a
        // non-null one replaces it completely.
        modelsRealmList.clear();
        if (modelsList != null) {
            for (int i = 0; i < modelsList.size(); i++) {
                com.dallarex.swdevice.SwitchModel modelsItem = (com.dallarex.swdevice.SwitchModel) cache.get(modelsList.get(i));
                if (modelsItem != null) {
                    modelsRealmList.add(modelsItem);
                } else {
                    // Nested items are always copied with update set to true. This method is
                    // reached only from copyOrUpdate after an update was requested and a matching
                    // row was found.
                    modelsRealmList.add(SwitchModelRealmProxy.copyOrUpdate(realm, modelsList.get(i), true, cache));
                }
            }
        }
        return realmObject;
    }

    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        // The hash uses the same three values that equals compares, the Realm path, the table name
        // and the row index, so proxies that are equal hash the same.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XORing its high and low halves. For example,
        // index 5 contributes 5, and index 2^32 contributes 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only two proxies of exactly this class can be equal. An unmanaged WifiBean is never
        // equal to a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        WifiBeanRealmProxy aWifiBean = (WifiBeanRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aWifiBean.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aWifiBean.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two separate proxy instances that point to the same row in the same file and table
        // compare equal.
        if (proxyState.getRow$realm().getIndex() != aWifiBean.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

    /**
     * Returns the same table name that initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_WifiBean";
    }
}
