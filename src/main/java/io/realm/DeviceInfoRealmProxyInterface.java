/*
 * Declares the get/set pairs through which a device record and its stored row are read and
 * written. As the tests here use them, getName carries the device's MAC, used as the lookup key,
 * getAddress carries the name shown to the person, and getRemark carries the avatar file's path.
 */
package io.realm;

import com.dallarex.swdevice.SwitchModel;

/**
 * The accessors of DeviceInfo's stored fields, implemented by DeviceInfo on its own fields and by
 * DeviceInfoRealmProxy on a table row.
 */
public interface DeviceInfoRealmProxyInterface {
    String getName();
    void setName(String name);
    boolean isEnabled();
    void setEnabled(boolean enabled);
    String getAddress();
    void setAddress(String address);
    boolean isLocked();
    void setLocked(boolean locked);
    String getPassword();
    void setPassword(String password);
    boolean isVisible();
    void setVisible(boolean visible);
    String getVersion();
    void setVersion(String version);
    String getRemark();
    void setRemark(String remark);
    RealmList<SwitchModel> getSwitches();
    void setSwitches(RealmList<SwitchModel> switches);
}
