/*
 * A Realm-persisted record of one device: its name, address, password, version, remark, flags and
 * a list of SwitchModel entries. Its accessor methods implement the proxy interface and read or
 * write the public fields directly. type and connected have no accessors here.
 */
package com.dallarex.swdevice.ble2;

import com.dallarex.swdevice.SwitchModel;

import io.realm.DeviceInfoRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class DeviceInfo extends RealmObject implements DeviceInfoRealmProxyInterface {

    public String name;
    public boolean enabled;
    public String address;
    public boolean locked;
    public String password;
    public boolean visible;
    public String version;
    public String remark;
    public RealmList<SwitchModel> switches;
    public int type;
    public boolean connected;

    public DeviceInfo() {
        // Context injection runs only on a Realm proxy subclass, and it runs before the defaults
        // below.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The defaults are set through the setters, so any subclass override applies: unlocked,
        // visible, and an empty switch list, so switches is non-null after construction.
        setLocked(false);
        setVisible(true);
        setSwitches(new RealmList<>());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setSwitches(RealmList switches) {
        this.switches = switches;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public String getRemark() {
        return remark;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public RealmList<SwitchModel> getSwitches() {
        return switches;
    }

}
