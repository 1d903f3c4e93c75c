/*
 * A Realm-persisted, serializable record for one switch of a device: its address, name, state,
 * mode and four custom button labels. The realmGet$ and realmSet$ methods of the proxy interface
 * read and write the public fields directly. equals and hashCode both use only switch_id, read
 * through its accessor.
 */
package com.dallarex.swdevice;

import io.realm.RealmObject;
import io.realm.SwitchModelRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class SwitchModel extends RealmObject implements SwitchModelRealmProxyInterface, Serializable {

    public String deviceAddress;
    public String switchName;    // 开关名称
    public boolean switchState;  // 开关状态
    public boolean switchModel;  // 开关模式
    /**
     * The identity of a SwitchModel: equals and hashCode depend on nothing else, so two records
     * with the same switch_id and different names are equal.
     */
    public int switch_id;
    public String custom_on1;    // 自定义按钮
    public String custom_off1;   // 自定义按钮
    public String custom_on2;    // 自定义按钮
    public String custom_off2;   // 自定义按钮

    public SwitchModel() {
        // Only a Realm proxy subclass gets its object context injected; a plain new SwitchModel
        // skips this step.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        // Runtime classes must match exactly, so a subclass instance never equals a plain
        // SwitchModel, even when both have the same switch_id.
        if (getClass() == o.getClass()) {
            final SwitchModel other = (SwitchModel) o;
            return realmGet$switch_id() == other.realmGet$switch_id();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returning the id itself makes equal objects hash alike.
        return realmGet$switch_id();
    }

    /**
     * Each accessor from here down only reads or writes its matching field.
     */
    @Override
    public String realmGet$custom_off1() {
        return custom_off1;
    }

    @Override
    public String realmGet$custom_off2() {
        return custom_off2;
    }

    @Override
    public String realmGet$custom_on1() {
        return custom_on1;
    }

    @Override
    public String realmGet$custom_on2() {
        return custom_on2;
    }

    @Override
    public String realmGet$deviceAddress() {
        return deviceAddress;
    }

    @Override
    public boolean realmGet$switchModel() {
        return switchModel;
    }

    @Override
    public String realmGet$switchName() {
        return switchName;
    }

    @Override
    public boolean realmGet$switchState() {
        return switchState;
    }

    @Override
    public int realmGet$switch_id() {
        return switch_id;
    }

    @Override
    public void realmSet$custom_off1(String value) {
        this.custom_off1 = value;
    }

    @Override
    public void realmSet$custom_off2(String value) {
        this.custom_off2 = value;
    }

    @Override
    public void realmSet$custom_on1(String value) {
        this.custom_on1 = value;
    }

    @Override
    public void realmSet$custom_on2(String value) {
        this.custom_on2 = value;
    }

    @Override
    public void realmSet$deviceAddress(String value) {
        this.deviceAddress = value;
    }

    @Override
    public void realmSet$switchModel(boolean value) {
        this.switchModel = value;
    }

    @Override
    public void realmSet$switchName(String value) {
        this.switchName = value;
    }

    @Override
    public void realmSet$switchState(boolean value) {
        this.switchState = value;
    }

    @Override
    public void realmSet$switch_id(int value) {
        this.switch_id = value;
    }
}
