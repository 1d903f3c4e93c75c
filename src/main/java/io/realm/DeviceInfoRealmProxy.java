/*
 * Maps a DeviceInfo onto a row of the class_DeviceInfo table. initTable creates that table, and
 * validateTable checks an existing one and returns the column indices. realm$injectObjectContext
 * later picks up those indices, together with the row, from the current object context. The
 * accessors then read and write that row, and the setters behave differently while the object is
 * still under construction. createDetachedCopy goes the other way, copying a managed object and
 * its switches into plain objects.
 */
package io.realm;

import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.ble2.DeviceInfo;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Managed form of DeviceInfo, written by hand after SwitchModelRealmProxy and WifiBeanRealmProxy
 * (Realm generates this code; DeviceInfo's was missing): every accessor reads or writes a table row
 * through proxyState instead of the inherited fields. name (the device's MAC) is the primary key;
 * type and connected are not stored.
 */
public class DeviceInfoRealmProxy extends DeviceInfo
        implements RealmObjectProxy, DeviceInfoRealmProxyInterface {

    /** The stored fields in column order, with their types; initTable and validateTable follow it. */
    private static final String[] FIELDS = {"name", "enabled", "address", "locked", "password", "visible", "version", "remark", "switches"};
    /**
     * Parallel to FIELDS: entry i is the type of field i. The count messages in validateTable
     * spell out 9, so a field added to one array must also be added to the other and to those
     * messages.
     */
    private static final RealmFieldType[] TYPES = {RealmFieldType.STRING, RealmFieldType.BOOLEAN, RealmFieldType.STRING,
            RealmFieldType.BOOLEAN, RealmFieldType.STRING, RealmFieldType.BOOLEAN, RealmFieldType.STRING,
            RealmFieldType.STRING, RealmFieldType.LIST};

    /**
     * Column indices of the nine fields, resolved by name against a given table.
     */
    static final class DeviceInfoColumnInfo extends ColumnInfo implements Cloneable {
        long nameIndex;
        long enabledIndex;
        long addressIndex;
        long lockedIndex;
        long passwordIndex;
        long visibleIndex;
        long versionIndex;
        long remarkIndex;
        long switchesIndex;

        DeviceInfoColumnInfo(String path, Table table) {
            // Each index is also stored under its field name, so it can be looked up by name.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(FIELDS.length);
            indicesMap.put("name", nameIndex = getValidColumnIndex(path, table, "DeviceInfo", "name"));
            indicesMap.put("enabled", enabledIndex = getValidColumnIndex(path, table, "DeviceInfo", "enabled"));
            indicesMap.put("address", addressIndex = getValidColumnIndex(path, table, "DeviceInfo", "address"));
            indicesMap.put("locked", lockedIndex = getValidColumnIndex(path, table, "DeviceInfo", "locked"));
            indicesMap.put("password", passwordIndex = getValidColumnIndex(path, table, "DeviceInfo", "password"));
            indicesMap.put("visible", visibleIndex = getValidColumnIndex(path, table, "DeviceInfo", "visible"));
            indicesMap.put("version", versionIndex = getValidColumnIndex(path, table, "DeviceInfo", "version"));
            indicesMap.put("remark", remarkIndex = getValidColumnIndex(path, table, "DeviceInfo", "remark"));
            indicesMap.put("switches", switchesIndex = getValidColumnIndex(path, table, "DeviceInfo", "switches"));
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Set once by realm$injectObjectContext; every accessor takes its column indices from here.
     */
    private DeviceInfoColumnInfo columnInfo;
    private ProxyState<DeviceInfo> proxyState;
    /**
     * A wrapper over the link list, created on the first getSwitches call and reused after that.
     */
    private RealmList<SwitchModel> switchesRealmList;

    DeviceInfoRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Only the first call takes a context; later calls keep the state already set.
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (DeviceInfoColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<DeviceInfo>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludedFields());
    }

    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    private String getString(long column) {
        // Every read first calls checkIfValid on the owning realm before touching the row.
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(column);
    }

    private boolean getBoolean(long column) {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBoolean(column);
    }

    /** As in the other proxies: while the object is built, a default value is written only if accepted. */
    private void setString(long column, String value) {
        // While under construction, the value goes through the table with its default flag set and
        // checkIfValid is skipped. After that, writes go through the row.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                // Returning here drops the value, so the row keeps what it already holds.
                return;
            }
            final Row row = proxyState.getRow$realm();
            // A null value becomes a null cell; initTable creates the string columns as nullable.
            if (value == null) {
                row.getTable().setNull(column, row.getIndex(), true);
            } else {
                row.getTable().setString(column, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(column);
        } else {
            proxyState.getRow$realm().setString(column, value);
        }
    }

    private void setBoolean(long column, boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(column, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(column, value);
    }

    @Override
    public String getName() {
        return getString(columnInfo.nameIndex);
    }

    @Override
    public void setName(String value) {
        if (!proxyState.isUnderConstruction()) {
            // The primary key can only be set while the object is built.
            proxyState.getRealm$realm().checkIfValid();
            throw new io.realm.exceptions.RealmException("Primary key field 'name' cannot be changed after object was created.");
        }
    }

    @Override
    public boolean isEnabled() {
        return getBoolean(columnInfo.enabledIndex);
    }

    @Override
    public void setEnabled(boolean value) {
        setBoolean(columnInfo.enabledIndex, value);
    }

    @Override
    public String getAddress() {
        return getString(columnInfo.addressIndex);
    }

    @Override
    public void setAddress(String value) {
        setString(columnInfo.addressIndex, value);
    }

    @Override
    public boolean isLocked() {
        return getBoolean(columnInfo.lockedIndex);
    }

    @Override
    public void setLocked(boolean value) {
        setBoolean(columnInfo.lockedIndex, value);
    }

    @Override
    public String getPassword() {
        return getString(columnInfo.passwordIndex);
    }

    @Override
    public void setPassword(String value) {
        setString(columnInfo.passwordIndex, value);
    }

    @Override
    public boolean isVisible() {
        return getBoolean(columnInfo.visibleIndex);
    }

    @Override
    public void setVisible(boolean value) {
        setBoolean(columnInfo.visibleIndex, value);
    }

    @Override
    public String getVersion() {
        return getString(columnInfo.versionIndex);
    }

    @Override
    public void setVersion(String value) {
        setString(columnInfo.versionIndex, value);
    }

    @Override
    public String getRemark() {
        return getString(columnInfo.remarkIndex);
    }

    @Override
    public void setRemark(String value) {
        setString(columnInfo.remarkIndex, value);
    }

    @Override
    public RealmList<SwitchModel> getSwitches() {
        // The realm is checked before the wrapper is built or returned.
        proxyState.getRealm$realm().checkIfValid();
        // Built once and reused, so every call returns the same list object.
        if (switchesRealmList == null) {
            switchesRealmList = new RealmList<SwitchModel>(SwitchModel.class, proxyState.getRow$realm().getLinkList(columnInfo.switchesIndex), proxyState.getRealm$realm());
        }
        return switchesRealmList;
    }

    /** As WifiBeanRealmProxy.realmSet$models: the stored list is replaced by the given objects. */
    @Override
    @SuppressWarnings("unchecked")
    public void setSwitches(RealmList value) {
        RealmList<SwitchModel> switches = value;
        // During construction an unmanaged list is rebuilt: managed and null items are kept, and
        // each other item is replaced by its copyToRealm result. All of this is skipped when
        // defaults are not accepted or switches is excluded.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm() || proxyState.getExcludeFields$realm().contains("switches")) {
                return;
            }
            if (switches != null && !switches.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<SwitchModel> original = switches;
                switches = new RealmList<SwitchModel>();
                for (SwitchModel item : original) {
                    switches.add(item == null || RealmObject.isManaged(item) ? item : realm.copyToRealm(item));
                }
            }
        }
        proxyState.getRealm$realm().checkIfValid();
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.switchesIndex);
        // Once past the construction checks, the stored links are cleared first, so a null value
        // leaves the list empty.
        links.clear();
        if (switches == null) {
            return;
        }
        for (SwitchModel linkedObject : switches) {
            // Each element must be managed, valid and in this same realm; it is its row index that
            // gets linked.
            if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (((RealmObjectProxy) linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            // Links are added in the order of the given list.
            links.add(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /** Columns are added only when the table is absent; validateTable checks an existing one. */
    public static Table initTable(SharedRealm sharedRealm) {
        // Columns are created only for a new table; an existing table is returned unchanged.
        if (!sharedRealm.hasTable("class_DeviceInfo")) {
            Table table = sharedRealm.getTable("class_DeviceInfo");
            // The link column needs its target table, so SwitchModel's table is created first if
            // it is missing.
            if (!sharedRealm.hasTable("class_SwitchModel")) {
                SwitchModelRealmProxy.initTable(sharedRealm);
            }
            for (int i = 0; i < FIELDS.length; i++) {
                if (TYPES[i] == RealmFieldType.LIST) {
                    table.addColumnLink(TYPES[i], FIELDS[i], sharedRealm.getTable("class_SwitchModel"));
                } else {
                    // The third argument makes the string columns nullable and the boolean ones
                    // not.
                    table.addColumn(TYPES[i], FIELDS[i], TYPES[i] == RealmFieldType.STRING);
                }
            }
            // name gets a search index and then becomes the primary key.
            table.addSearchIndex(table.getColumnIndex("name"));
            table.setPrimaryKey("name");
            return table;
        }
        return sharedRealm.getTable("class_DeviceInfo");
    }

    /**
     * Checks an existing DeviceInfo table against the nine stored fields and returns their indices.
     * Any mismatch throws RealmMigrationNeededException.
     */
    public static DeviceInfoColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.hasTable("class_DeviceInfo")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'DeviceInfo' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_DeviceInfo");
        final long columnCount = table.getColumnCount();
        // Example: a table with 8 columns always throws. One with 10 columns only logs when
        // allowExtraColumns is true and throws otherwise.
        if (columnCount != FIELDS.length) {
            if (columnCount < FIELDS.length) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 9 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.debug("Field count is more than expected - expected 9 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 9 but was " + columnCount);
            }
        }
        for (int i = 0; i < FIELDS.length; i++) {
            // Each field is looked up by name, so the column order in the file need not match
            // FIELDS.
            long column = table.getColumnIndex(FIELDS[i]);
            if (column == Table.NO_MATCH) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field '" + FIELDS[i] + "' in existing Realm file.");
            }
            if (table.getColumnType(column) != TYPES[i]) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type for field '" + FIELDS[i] + "' in existing Realm file.");
            }
            // String columns take null; the boolean ones must not.
            if (TYPES[i] != RealmFieldType.LIST && table.isColumnNullable(column) != (TYPES[i] == RealmFieldType.STRING)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field '" + FIELDS[i] + "' differs in nullability in the existing Realm file.");
            }
        }
        // Built only after every field check has passed, since it resolves each column by name.
        final DeviceInfoColumnInfo columnInfo = new DeviceInfoColumnInfo(sharedRealm.getPath(), table);
        // The primary key must be the name column, not merely present.
        if (!table.hasPrimaryKey() || table.getPrimaryKey() != columnInfo.nameIndex) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary key not defined for field 'name' in existing Realm file.");
        }
        if (!table.hasSearchIndex(columnInfo.nameIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Index not defined for field 'name' in existing Realm file.");
        }
        // The switches link must point at a table with the same schema as class_SwitchModel.
        if (!sharedRealm.hasTable("class_SwitchModel") || !table.getLinkTarget(columnInfo.switchesIndex).hasSameSchema(sharedRealm.getTable("class_SwitchModel"))) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmList type for field 'switches': 'class_SwitchModel' expected.");
        }
        return columnInfo;
    }

    /**
     * An unmanaged copy, descending into the switches at most maxDepth levels below; as
     * WifiBeanRealmProxy.createDetachedCopy.
     */
    public static DeviceInfo createDetachedCopy(DeviceInfo realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Beyond maxDepth, or for null input, no copy is made.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        DeviceInfo unmanagedObject;
        if (cachedObject != null) {
            // A cached copy made at this depth or a shallower one is reused as it is. One made
            // deeper is refilled below with more levels.
            if (currentDepth >= cachedObject.minDepth) {
                return (DeviceInfo) cachedObject.object;
            }
            unmanagedObject = (DeviceInfo) cachedObject.object;
            // Example with maxDepth 2: an object first copied at depth 2 has null switches. When
            // it is met again at depth 1, its minDepth drops to 1 and its switches are filled.
            cachedObject.minDepth = currentDepth;
        } else {
            unmanagedObject = new DeviceInfo();
            // Registered before the fields are copied, so a later visit to the same managed object
            // during this copy finds it in the cache.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        unmanagedObject.setName(realmObject.getName());
        unmanagedObject.setEnabled(realmObject.isEnabled());
        unmanagedObject.setAddress(realmObject.getAddress());
        unmanagedObject.setLocked(realmObject.isLocked());
        unmanagedObject.setPassword(realmObject.getPassword());
        unmanagedObject.setVisible(realmObject.isVisible());
        unmanagedObject.setVersion(realmObject.getVersion());
        unmanagedObject.setRemark(realmObject.getRemark());
        // At the depth limit the switches are not followed and the copy holds null.
        if (currentDepth == maxDepth) {
            unmanagedObject.setSwitches(null);
        } else {
            RealmList<SwitchModel> managedSwitches = realmObject.getSwitches();
            RealmList<SwitchModel> unmanagedSwitches = new RealmList<SwitchModel>();
            unmanagedObject.setSwitches(unmanagedSwitches);
            for (int i = 0; i < managedSwitches.size(); i++) {
                // Each switch is copied one level deeper and shares the same cache.
                unmanagedSwitches.add(SwitchModelRealmProxy.createDetachedCopy(managedSwitches.get(i), currentDepth + 1, maxDepth, cache));
            }
        }
        return unmanagedObject;
    }
}
