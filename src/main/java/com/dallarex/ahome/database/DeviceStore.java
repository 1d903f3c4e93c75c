package com.dallarex.ahome.database;

import com.dallarex.swdevice.ble2.DeviceInfo;

import io.realm.Realm;

/**
 * Each helper gets its own Realm from Realm.getDefaultInstance(), passes it to a new DeviceDao and closes it before
 * returning. The Dao must not outlive the call.
 */
public class DeviceStore {

    public static void saveDevice(DeviceInfo device) {
        Realm realm = Realm.getDefaultInstance();
        DeviceDao deviceDao = new DeviceDao(realm);
        // A stored device is always saved with isVisible false.
        deviceDao.saveDevice(device.getName(), device.getAddress(), device.getPassword(), device.getVersion(), false, device.isEnabled(), device.getSwitches());
        realm.close();
    }

    public static void updateDeviceState(DeviceInfo device) {
        Realm realm = Realm.getDefaultInstance();
        DeviceDao deviceDao = new DeviceDao(realm);
        // This always passes true for isVisible and replaces the remark and switches. It changes
        // only an already-stored device.
        deviceDao.updateDevice(device.getName(), device.getAddress(), true, device.getRemark(), device.getSwitches());
        realm.close();
    }

    public static void removeDevice(DeviceInfo device) {
        Realm realm = Realm.getDefaultInstance();
        DeviceDao deviceDao = new DeviceDao(realm);
        deviceDao.removeDevice(device.getName());
        realm.close();
    }
}
