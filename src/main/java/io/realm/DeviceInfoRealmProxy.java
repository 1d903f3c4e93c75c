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
    private static final RealmFieldType[] TYPES = {RealmFieldType.STRING, RealmFieldType.BOOLEAN, RealmFieldType.STRING,
            RealmFieldType.BOOLEAN, RealmFieldType.STRING, RealmFieldType.BOOLEAN, RealmFieldType.STRING,
            RealmFieldType.STRING, RealmFieldType.LIST};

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
            final Map<String, Long> indicesMap = new HashMap<String, Long>(FIELDS.length);
            indicesMap.put("name", nameIndex = a(path, table, "DeviceInfo", "name"));
            indicesMap.put("enabled", enabledIndex = a(path, table, "DeviceInfo", "enabled"));
            indicesMap.put("address", addressIndex = a(path, table, "DeviceInfo", "address"));
            indicesMap.put("locked", lockedIndex = a(path, table, "DeviceInfo", "locked"));
            indicesMap.put("password", passwordIndex = a(path, table, "DeviceInfo", "password"));
            indicesMap.put("visible", visibleIndex = a(path, table, "DeviceInfo", "visible"));
            indicesMap.put("version", versionIndex = a(path, table, "DeviceInfo", "version"));
            indicesMap.put("remark", remarkIndex = a(path, table, "DeviceInfo", "remark"));
            indicesMap.put("switches", switchesIndex = a(path, table, "DeviceInfo", "switches"));
            a(indicesMap);
        }
    }

    private DeviceInfoColumnInfo columnInfo;
    private ProxyState<DeviceInfo> proxyState;
    private RealmList<SwitchModel> switchesRealmList;

    DeviceInfoRealmProxy() {
        proxyState.h();
    }

    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (DeviceInfoColumnInfo) context.c();
        this.proxyState = new ProxyState<DeviceInfo>(this);
        proxyState.a(context.a());
        proxyState.a(context.b());
        proxyState.a(context.d());
        proxyState.a(context.e());
    }

    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    private String getString(long column) {
        proxyState.a().e();
        return proxyState.b().getString(column);
    }

    private boolean getBoolean(long column) {
        proxyState.a().e();
        return proxyState.b().getBoolean(column);
    }

    /** As in the other proxies: while the object is built, a default value is written only if accepted. */
    private void setString(long column, String value) {
        if (proxyState.g()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.getTable().a(column, row.getIndex(), true);
            } else {
                row.getTable().a(column, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.a().e();
        if (value == null) {
            proxyState.b().setNull(column);
        } else {
            proxyState.b().setString(column, value);
        }
    }

    private void setBoolean(long column, boolean value) {
        if (proxyState.g()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            row.getTable().a(column, row.getIndex(), value, true);
            return;
        }
        proxyState.a().e();
        proxyState.b().setBoolean(column, value);
    }

    @Override
    public String getName() {
        return getString(columnInfo.nameIndex);
    }

    @Override
    public void setName(String value) {
        if (!proxyState.g()) {
            // The primary key can only be set while the object is built.
            proxyState.a().e();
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
        proxyState.a().e();
        if (switchesRealmList == null) {
            switchesRealmList = new RealmList<SwitchModel>(SwitchModel.class, proxyState.b().getLinkList(columnInfo.switchesIndex), proxyState.a());
        }
        return switchesRealmList;
    }

    /** As WifiBeanRealmProxy.realmSet$models: the stored list is replaced by the given objects. */
    @Override
    @SuppressWarnings("unchecked")
    public void setSwitches(RealmList value) {
        RealmList<SwitchModel> switches = value;
        if (proxyState.g()) {
            if (!proxyState.c() || proxyState.d().contains("switches")) {
                return;
            }
            if (switches != null && !switches.a()) {
                final Realm realm = (Realm) proxyState.a();
                final RealmList<SwitchModel> original = switches;
                switches = new RealmList<SwitchModel>();
                for (SwitchModel item : original) {
                    switches.add(item == null || RealmObject.isManaged(item) ? item : realm.a(item));
                }
            }
        }
        proxyState.a().e();
        LinkView links = proxyState.b().getLinkList(columnInfo.switchesIndex);
        links.a();
        if (switches == null) {
            return;
        }
        for (SwitchModel linkedObject : switches) {
            if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (((RealmObjectProxy) linkedObject).realmGet$proxyState().a() != proxyState.a()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.b(((RealmObjectProxy) linkedObject).realmGet$proxyState().b().getIndex());
        }
    }

    /** Columns are added only when the table is absent; validateTable checks an existing one. */
    public static Table initTable(SharedRealm sharedRealm) {
        if (!sharedRealm.a("class_DeviceInfo")) {
            Table table = sharedRealm.b("class_DeviceInfo");
            if (!sharedRealm.a("class_SwitchModel")) {
                SwitchModelRealmProxy.initTable(sharedRealm);
            }
            for (int i = 0; i < FIELDS.length; i++) {
                if (TYPES[i] == RealmFieldType.LIST) {
                    table.a(TYPES[i], FIELDS[i], sharedRealm.b("class_SwitchModel"));
                } else {
                    table.a(TYPES[i], FIELDS[i], TYPES[i] == RealmFieldType.STRING);
                }
            }
            table.j(table.a("name"));
            table.b("name");
            return table;
        }
        return sharedRealm.b("class_DeviceInfo");
    }

    /**
     * Checks an existing DeviceInfo table against the nine stored fields and returns their indices.
     * Any mismatch throws RealmMigrationNeededException.
     */
    public static DeviceInfoColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.a("class_DeviceInfo")) {
            throw new RealmMigrationNeededException(sharedRealm.h(), "The 'DeviceInfo' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.b("class_DeviceInfo");
        final long columnCount = table.c();
        if (columnCount != FIELDS.length) {
            if (columnCount < FIELDS.length) {
                throw new RealmMigrationNeededException(sharedRealm.h(), "Field count is less than expected - expected 9 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.a("Field count is more than expected - expected 9 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.h(), "Field count is more than expected - expected 9 but was " + columnCount);
            }
        }
        for (int i = 0; i < FIELDS.length; i++) {
            long column = table.a(FIELDS[i]);
            if (column == Table.NO_MATCH) {
                throw new RealmMigrationNeededException(sharedRealm.h(), "Missing field '" + FIELDS[i] + "' in existing Realm file.");
            }
            if (table.d(column) != TYPES[i]) {
                throw new RealmMigrationNeededException(sharedRealm.h(), "Invalid type for field '" + FIELDS[i] + "' in existing Realm file.");
            }
            // String columns take null; the boolean ones must not.
            if (TYPES[i] != RealmFieldType.LIST && table.b(column) != (TYPES[i] == RealmFieldType.STRING)) {
                throw new RealmMigrationNeededException(sharedRealm.h(), "Field '" + FIELDS[i] + "' differs in nullability in the existing Realm file.");
            }
        }
        final DeviceInfoColumnInfo columnInfo = new DeviceInfoColumnInfo(sharedRealm.h(), table);
        if (!table.f() || table.e() != columnInfo.nameIndex) {
            throw new RealmMigrationNeededException(sharedRealm.h(), "Primary key not defined for field 'name' in existing Realm file.");
        }
        if (!table.l(columnInfo.nameIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.h(), "Index not defined for field 'name' in existing Realm file.");
        }
        if (!sharedRealm.a("class_SwitchModel") || !table.f(columnInfo.switchesIndex).a(sharedRealm.b("class_SwitchModel"))) {
            throw new RealmMigrationNeededException(sharedRealm.h(), "Invalid RealmList type for field 'switches': 'class_SwitchModel' expected.");
        }
        return columnInfo;
    }

    /**
     * An unmanaged copy, descending into the switches at most maxDepth levels below; as
     * WifiBeanRealmProxy.createDetachedCopy.
     */
    public static DeviceInfo createDetachedCopy(DeviceInfo realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        DeviceInfo unmanagedObject;
        if (cachedObject != null) {
            if (currentDepth >= cachedObject.a) {
                return (DeviceInfo) cachedObject.b;
            }
            unmanagedObject = (DeviceInfo) cachedObject.b;
            cachedObject.a = currentDepth;
        } else {
            unmanagedObject = new DeviceInfo();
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
        if (currentDepth == maxDepth) {
            unmanagedObject.setSwitches(null);
        } else {
            RealmList<SwitchModel> managedSwitches = realmObject.getSwitches();
            RealmList<SwitchModel> unmanagedSwitches = new RealmList<SwitchModel>();
            unmanagedObject.setSwitches(unmanagedSwitches);
            for (int i = 0; i < managedSwitches.size(); i++) {
                unmanagedSwitches.add(SwitchModelRealmProxy.createDetachedCopy(managedSwitches.get(i), currentDepth + 1, maxDepth, cache));
            }
        }
        return unmanagedObject;
    }
}
