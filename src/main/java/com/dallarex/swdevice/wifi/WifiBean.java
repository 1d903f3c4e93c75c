/*
 * Holds one Wi-Fi switch device's record as a Realm-stored object that can also be serialized:
 * network address, display name, hardware and firmware versions, state flags and a list of
 * SwitchModel entries. Realm reaches the mac, name, isLight, headPortrait and models fields
 * through the realmGet$/realmSet$ pairs below; the other fields have no such pair here. Both
 * constructors start models as an empty RealmList, so it is non-null on a freshly built object.
 */
package com.dallarex.swdevice.wifi;

import com.dallarex.swdevice.SwitchModel;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.WifiBeanRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class WifiBean extends RealmObject implements WifiBeanRealmProxyInterface, Serializable {
    public int index;

    public String id;

    public String ip;

    public String mac;

    public int port; //端口

    public String name;

    public boolean isLight;

    public String headPortrait;

    public String hardware; //硬件版本号

    public String firmwareVersion; //固件版本

    public boolean isNetWork;

    public boolean isConnectState;

    public RealmList<SwitchModel> models;

    /**
     * Used by Realm and by callers with no data; when the instance is a Realm proxy, its object
     * context is injected before models is assigned.
     */
    public WifiBean() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        models = new RealmList<>();
    }

    /**
     * Sets the connection and state fields only; index, headPortrait, hardware and firmwareVersion
     * keep their defaults of 0 or null.
     */
    public WifiBean(String id, String mac, String ip, int port, String name, boolean isLight, boolean isConnectState, boolean isNetWork) {
        models = new RealmList<>();
        this.id = id;
        this.ip = ip;
        this.mac = mac;
        this.port = port;
        this.name = name;
        this.isLight = isLight;
        this.isConnectState = isConnectState;
        this.isNetWork = isNetWork;
    }

    @Override
    public String realmGet$mac() {
        return mac;
    }

    @Override
    public void realmSet$mac(String mac) {
        this.mac = mac;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public boolean realmGet$isLight() {
        return isLight;
    }

    @Override
    public void realmSet$isLight(boolean isLight) {
        this.isLight = isLight;
    }

    @Override
    public String realmGet$headPortrait() {
        return headPortrait;
    }

    @Override
    public void realmSet$headPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    @Override
    public RealmList<SwitchModel> realmGet$models() {
        return models;
    }

    @Override
    public void realmSet$models(RealmList<SwitchModel> models) {
        this.models = models;
    }

    @Override
    public String toString() {
        // The id field is printed under the label gid, and models prints through the RealmList's
        // own toString.
        return "WifiBean{" + "index=" + index + ", gid='" + id + '\'' +
                ", ip='" + ip + '\'' +
                ", mac='" + mac + '\'' +
                ", port=" + port +
                ", name='" + name + '\'' +
                ", isLight=" + isLight +
                ", headPortrait='" + headPortrait + '\'' +
                ", isConnectState=" + isConnectState +
                ", isNetWork=" + isNetWork +
                ", hardware='" + hardware + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", models=" + models +
                '}';
    }
}
