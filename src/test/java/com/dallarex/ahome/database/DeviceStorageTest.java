package com.dallarex.ahome.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.ble2.DeviceInfo;
import com.dallarex.swdevice.wifi.WifiBean;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmMigration;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * BLE and Wi-Fi devices stored through DeviceStore and WifiBeanStore and read back through a fresh
 * Realm, the start's listing of them, and the migration of an older store, with the store configured
 * as MyApplication configures it (MyApplication itself does not compile yet: AppInfo and the logger).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceStorageTest {
    private static final String MAC = "C8:FD:19:00:00:01";

    private Realm realm;

    @Before
    public void setUp() {
        Realm.init(RuntimeEnvironment.getApplication());
        Realm.setDefaultConfiguration(config(4, null));
    }

    @After
    public void tearDown() {
        if (realm != null) {
            realm.close();
        }
    }

    private static RealmConfiguration config(long version, RealmMigration migration) {
        return new RealmConfiguration.Builder().schemaVersion(version).name("AHome.realm").migration(migration).build();
    }

    private static RealmList<SwitchModel> switches(String... names) {
        RealmList<SwitchModel> switches = new RealmList<>();
        for (String name : names) {
            SwitchModel model = new SwitchModel();
            model.realmSet$switch_id(switches.size() + 1);
            model.realmSet$switchName(name);
            switches.add(model);
        }
        return switches;
    }

    private static DeviceInfo device(String mac, String displayName, String... switchNames) {
        DeviceInfo device = new DeviceInfo();
        device.setName(mac);
        device.setAddress(displayName);
        device.setPassword("1234");
        device.setVersion("V2");
        device.setEnabled(true);
        device.setSwitches(switches(switchNames));
        return device;
    }

    private static WifiBean wifiBean(String name, String... switchNames) {
        WifiBean bean = new WifiBean("g1", MAC, "192.168.4.1", 8899, name, true, true, false);
        bean.realmSet$models(switches(switchNames));
        return bean;
    }

    private DeviceInfo storedDevice(String mac) {
        realm = Realm.getDefaultInstance();
        return new DeviceDao(realm).findDevice(mac);
    }

    private WifiBean storedWifiBean() {
        realm = Realm.getDefaultInstance();
        return new WifiBeanDao(realm).findWifiBean(MAC);
    }

    private static List<String> names(List<SwitchModel> switches) {
        List<String> names = new ArrayList<>();
        for (SwitchModel model : switches) {
            names.add(model.realmGet$switchName());
        }
        return names;
    }

    @Test
    public void savingADeviceTwiceKeepsOneRecordWithTheLastValues() {
        DeviceStore.saveDevice(device(MAC, "Kitchen", "Lamp", "Fan"));
        DeviceInfo again = device(MAC, "Kitchen", "Lamp");
        again.setVersion("V3");
        DeviceStore.saveDevice(again);

        DeviceInfo stored = storedDevice(MAC);
        assertEquals("Kitchen", stored.getAddress());
        assertEquals("1234", stored.getPassword());
        assertEquals("V3", stored.getVersion());
        assertTrue(stored.isEnabled());
        assertFalse(stored.isVisible());
        assertEquals(1, realm.where(DeviceInfo.class).findAll().size());
        assertEquals(Arrays.asList("Lamp"), names(stored.getSwitches()));
    }

    @Test
    public void updatingADeviceRenamesItAndReplacesItsSwitches() {
        DeviceInfo device = device(MAC, "Kitchen", "Lamp", "Fan");
        DeviceStore.saveDevice(device);
        device.setAddress("Bedroom");
        device.setRemark("by the bed");
        device.setSwitches(switches("Heater"));
        DeviceStore.updateDeviceState(device);

        DeviceInfo stored = storedDevice(MAC);
        assertEquals("Bedroom", stored.getAddress());
        assertEquals("by the bed", stored.getRemark());
        assertTrue(stored.isVisible());
        assertEquals(Arrays.asList("Heater"), names(stored.getSwitches()));
    }

    @Test
    public void removingADeviceDeletesOnlyIt() {
        DeviceInfo device = device(MAC, "Kitchen", "Lamp");
        DeviceStore.saveDevice(device);
        DeviceStore.saveDevice(device("C8:FD:19:00:00:02", "Hall", "Light"));
        DeviceStore.removeDevice(device);

        assertNull(storedDevice(MAC));
        assertEquals("Hall", new DeviceDao(realm).findDevice("C8:FD:19:00:00:02").getAddress());
    }

    @Test
    public void savingAWifiDeviceStoresItsNameLightAndSwitches() {
        WifiBeanStore.saveWifiBean(wifiBean("Socket", "Plug"));

        WifiBean stored = storedWifiBean();
        assertEquals("Socket", stored.realmGet$name());
        assertTrue(stored.realmGet$isLight());
        assertEquals(Arrays.asList("Plug"), names(stored.realmGet$models()));
    }

    @Test
    public void updatingAWifiDeviceRenamesItAndReplacesItsSwitches() {
        WifiBean bean = wifiBean("Socket", "Plug");
        WifiBeanStore.saveWifiBean(bean);
        bean.realmSet$name("Desk");
        bean.realmSet$headPortrait("/sdcard/AHome/desk.png");
        bean.realmSet$models(switches("Lamp", "Charger"));
        WifiBeanStore.updateWifiBean(bean);

        WifiBean stored = storedWifiBean();
        assertEquals("Desk", stored.realmGet$name());
        assertEquals("/sdcard/AHome/desk.png", stored.realmGet$headPortrait());
        assertEquals(Arrays.asList("Lamp", "Charger"), names(stored.realmGet$models()));
    }

    @Test
    public void removingAWifiDeviceDeletesIt() {
        WifiBean bean = wifiBean("Socket", "Plug");
        WifiBeanStore.saveWifiBean(bean);
        WifiBeanStore.removeWifiBean(bean);

        assertNull(storedWifiBean());
    }

    /** SplashActivity's calls: findAll, a listener told once when added and after a commit that changes its results, copyFromRealm. */
    @Test
    public void startListsStoredDevicesAsUnmanagedCopies() {
        DeviceStore.saveDevice(device(MAC, "Kitchen", "Lamp", "Fan"));
        WifiBeanStore.saveWifiBean(wifiBean("Socket", "Plug"));
        realm = Realm.getDefaultInstance();
        final List<DeviceInfo> devices = new ArrayList<>();
        final List<WifiBean> beans = new ArrayList<>();
        final int[] calls = new int[2];
        RealmResults<DeviceInfo> deviceResults = realm.where(DeviceInfo.class).findAll();
        deviceResults.addChangeListener(new RealmChangeListener<RealmResults<DeviceInfo>>() {
            @Override
            public void onChange(RealmResults<DeviceInfo> element) {
                calls[0]++;
                for (DeviceInfo device : element) {
                    devices.add(realm.copyFromRealm(device));
                }
            }
        });
        RealmResults<WifiBean> wifiResults = realm.where(WifiBean.class).findAll();
        wifiResults.addChangeListener(new RealmChangeListener<RealmResults<WifiBean>>() {
            @Override
            public void onChange(RealmResults<WifiBean> element) {
                calls[1]++;
                for (WifiBean bean : element) {
                    beans.add(realm.copyFromRealm(bean));
                }
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        WifiBeanStore.saveWifiBean(wifiBean("Desk", "Lamp"));
        shadowOf(Looper.getMainLooper()).idle();
        realm.close();
        realm = null;

        assertEquals(1, calls[0]);
        assertEquals(2, calls[1]);
        DeviceInfo device = devices.get(0);
        assertFalse(RealmObject.isManaged(device));
        assertEquals(MAC, device.getName());
        assertEquals(Arrays.asList("Lamp", "Fan"), names(device.getSwitches()));
        assertEquals("Desk", beans.get(1).realmGet$name());
        assertEquals(Arrays.asList("Lamp"), names(beans.get(1).realmGet$models()));
    }

    @Test
    public void aStoreAtAnOlderVersionIsMigratedOnceOnOpen() {
        Realm.setDefaultConfiguration(config(3, null));
        DeviceStore.saveDevice(device(MAC, "Kitchen", "Lamp"));
        final List<Long> migrations = new ArrayList<>();
        Realm.setDefaultConfiguration(config(4, new RealmMigration() {
            @Override
            public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                migrations.add(oldVersion);
                migrations.add(newVersion);
                realm.getSchema().get("DeviceInfo").addField("hardware", String.class);
            }
        }));

        assertEquals("Kitchen", storedDevice(MAC).getAddress());
        realm.close();
        assertEquals("Kitchen", storedDevice(MAC).getAddress());
        assertEquals(Arrays.asList(3L, 4L), migrations);
    }
}
