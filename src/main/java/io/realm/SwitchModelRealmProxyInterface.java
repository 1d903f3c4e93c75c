/*
 * Declares the realmGet$/realmSet$ pairs of one switch on a device. These cover its shown name,
 * the owning device's MAC in deviceAddress, its switch_id (numbered from 1 by Host.switchDevice),
 * two on and two off keywords and two boolean flags.
 */
package io.realm;

/**
 * The accessors of SwitchModel's stored fields, implemented by SwitchModel on its own fields and by
 * SwitchModelRealmProxy on a table row.
 */
public interface SwitchModelRealmProxyInterface {
    String realmGet$switchName();
    void realmSet$switchName(String value);
    String realmGet$deviceAddress();
    void realmSet$deviceAddress(String value);
    int realmGet$switch_id();
    void realmSet$switch_id(int value);
    String realmGet$custom_on1();
    void realmSet$custom_on1(String value);
    String realmGet$custom_off1();
    void realmSet$custom_off1(String value);
    String realmGet$custom_on2();
    void realmSet$custom_on2(String value);
    String realmGet$custom_off2();
    void realmSet$custom_off2(String value);
    boolean realmGet$switchState();
    void realmSet$switchState(boolean value);
    boolean realmGet$switchModel();
    void realmSet$switchModel(boolean value);
}
