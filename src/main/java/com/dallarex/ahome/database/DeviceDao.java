/*
 * Reads and writes DeviceInfo rows in the Realm passed to the constructor, matching rows on the
 * "name" field. Each write method wraps its changes in its own transaction on that Realm. The
 * caller owns the Realm and must keep it open while the Dao is used.
 */
package com.dallarex.ahome.database;

import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.ble2.DeviceInfo;

import io.realm.Realm;
import io.realm.RealmList;

public class DeviceDao {
    private Realm realm;

    public DeviceDao(Realm realm) {
        this.realm = realm;
    }

    public void saveDevice(String deviceName, String address, String password, String version, boolean isVisible, boolean isEnabled, RealmList<SwitchModel> switches) {
        // The lookup runs before beginTransaction; deviceName also becomes the primary-key value
        // passed to createObject when no row exists.
        DeviceInfo device = findDevice(deviceName);
        realm.beginTransaction();
        if (device == null) {
            device = realm.createObject(DeviceInfo.class, deviceName);
            device.setAddress(address);
            device.setEnabled(isEnabled);
            device.setPassword(password);
            device.setVersion(version);
            device.setVisible(isVisible);
            device.getSwitches().addAll(switches);
        } else {
            device.setAddress(address);
            device.setVisible(isVisible);
            device.setEnabled(isEnabled);
            device.setPassword(password);
            device.setVersion(version);
            // Clearing first makes the stored list equal switches instead of growing on each save.
            device.getSwitches().clear();
            device.getSwitches().addAll(switches);
        }
        realm.commitTransaction();
    }

    public void updateDevice(String deviceName, String address, boolean isVisible, String remark, RealmList<SwitchModel> switches) {
        DeviceInfo device = findDevice(deviceName);
        realm.beginTransaction();
        // With no matching row nothing is created, and the transaction still opens and commits
        // empty. password, version and enabled are left as they were.
        if (device != null) {
            device.setVisible(isVisible);
            device.setAddress(address);
            device.setRemark(remark);
            device.getSwitches().clear();
            device.getSwitches().addAll(switches);
        }
        realm.commitTransaction();
    }

    public void removeDevice(String name) {
        realm.beginTransaction();
        realm.where(DeviceInfo.class).equalTo("name", name).findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * Matches on the primary key "name" (the MAC) and returns null when no row matches, which
     * callers above rely on.
     */
    public DeviceInfo findDevice(String name) {
        return realm.where(DeviceInfo.class).equalTo("name", name).findFirst();
    }
}
