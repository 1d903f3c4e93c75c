/*
 * Round-trips BLE and Wi-Fi device records through DeviceStore and WifiBeanStore, reads them back
 * with a newly opened Realm and the daos, and checks that MyApplication opens a store written at
 * an older schema version. setUp makes AHome.realm at version 4 the default configuration. The
 * factory helpers build unsaved records, the read-back helpers reopen the default Realm and keep
 * it in a field, and tearDown closes it.
 */
package com.dallarex.ahome.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dallarex.ahome.application.MyApplication;
import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.ble2.DeviceInfo;
import com.dallarex.swdevice.wifi.WifiBean;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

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
 * Realm, and MyApplication's migration of an older store (the start's listing of stored devices is
 * tested with the start, in StartTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceStorageTest {
    /**
     * Both the BLE helpers and every WifiBean use this address, and storedWifiBean looks beans up
     * by it, so all Wi-Fi tests share one record key.
     */
    private static final String MAC = "C8:FD:19:00:00:01";

    /**
     * Set by storedDevice and storedWifiBean so that tearDown can close it; it stays null in tests
     * that never read back, and the migration test reads through MyApplication's Realm instead.
     */
    private Realm realm;

    @Before
    public void setUp() {
        Realm.init(RuntimeEnvironment.getApplication());
        // getDefaultInstance in the read-back helpers opens this configuration.
        Realm.setDefaultConfiguration(config(4));
    }

    @After
    public void tearDown() {
        if (realm != null) {
            realm.close();
        }
    }

    /**
     * Only the schema version differs between the test default (4) and the older store (3); the
     * shared file name is what lets the migration test open the older data.
     */
    private static RealmConfiguration config(long version) {
        return new RealmConfiguration.Builder().schemaVersion(version).name("AHome.realm").build();
    }

    /**
     * Each id is the list size before the add, so ids count from 1 in the order given: "Lamp",
     * "Fan" get ids 1 and 2.
     */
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

    /**
     * The MAC is passed to setName and the display name to setAddress; the tests look devices up
     * by MAC and read the display name back through getAddress.
     */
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

    /**
     * Reads through a newly opened instance rather than the object the test saved, so assertions
     * see what was written; the instance is kept for tearDown and for later queries in the same
     * test.
     */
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
        // The second save carries only "Lamp" and version V3, so one record holding one switch
        // shows that a save replaces the earlier record and its list rather than adding or
        // merging.
        DeviceStore.saveDevice(device(MAC, "Kitchen", "Lamp", "Fan"));
        DeviceInfo again = device(MAC, "Kitchen", "Lamp");
        again.setVersion("V3");
        DeviceStore.saveDevice(again);

        DeviceInfo stored = storedDevice(MAC);
        assertEquals("Kitchen", stored.getAddress());
        assertEquals("1234", stored.getPassword());
        assertEquals("V3", stored.getVersion());
        assertTrue(stored.isEnabled());
        // A plain save is expected to leave the device not visible, while updateDeviceState in the
        // next test is expected to make it visible.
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
        // The object saved above is changed and passed back, so the update has to overwrite the
        // address, the remark and the switch list of the record with this MAC.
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

        // storedDevice has to run first, because it assigns the realm field that the next line's
        // DeviceDao uses.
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
        // Two switches replace one, so a merge would leave three names including a stale "Plug".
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

    /** A store that an older version of the app left at schema version 3, before MyApplication opens it. */
    public static class OlderStoreApplication extends MyApplication {
        @Override
        public void onCreate() {
            Realm.init(this);
            Realm.setDefaultConfiguration(config(3));
            DeviceStore.saveDevice(device(MAC, "Kitchen", "Lamp"));
            super.onCreate();
        }
    }

    @Test
    @Config(application = OlderStoreApplication.class)
    public void theAppMigratesAStoreAtAnOlderVersionAndKeepsItsDevices() {
        // Reads through MyApplication's Realm rather than the default instance, so the result
        // reflects the configuration MyApplication opened with.
        DeviceInfo stored = new DeviceDao(MyApplication.getInstance().getRealm()).findDevice(MAC);
        assertEquals("Kitchen", stored.getAddress());
        assertEquals(Arrays.asList("Lamp"), names(stored.getSwitches()));
    }
}
