/*
 * Reads and writes WifiBean rows keyed by "mac" in a caller-owned Realm, one transaction per write
 * method.
 */
package com.dallarex.ahome.database;

import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.wifi.WifiBean;

import io.realm.Realm;
import io.realm.RealmList;

public class WifiBeanDao {
    private Realm realm;

    public WifiBeanDao(Realm realm) {
        this.realm = realm;
    }

    public void saveWifiBean(String mac, String name, boolean isLight, RealmList<SwitchModel> models) {
        WifiBean wifiBean = findWifiBean(mac);
        realm.beginTransaction();
        if (wifiBean == null) {
            wifiBean = realm.createObject(WifiBean.class, mac);
            wifiBean.realmSet$name(name);
            wifiBean.realmSet$isLight(isLight);
            // A null models list is skipped: a new row keeps an empty list and an existing row
            // keeps its stored models.
            if (models != null) {
                wifiBean.realmGet$models().addAll(models);
            }
        } else {
            wifiBean.realmSet$name(name);
            wifiBean.realmSet$isLight(isLight);
            if (models != null) {
                wifiBean.realmGet$models().clear();
                wifiBean.realmGet$models().addAll(models);
            }
        }
        realm.commitTransaction();
    }

    public void updateWifiBean(String mac, String name, String headPortrait, RealmList<SwitchModel> models) {
        WifiBean wifiBean = findWifiBean(mac);
        realm.beginTransaction();
        // A missing mac changes nothing. Unlike saveWifiBean there is no null branch, so models
        // always replaces the stored list.
        if (wifiBean != null) {
            wifiBean.realmSet$name(name);
            wifiBean.realmSet$headPortrait(headPortrait);
            wifiBean.realmGet$models().clear();
            wifiBean.realmGet$models().addAll(models);
        }
        realm.commitTransaction();
    }

    public void removeWifiBean(String mac) {
        realm.beginTransaction();
        // Deletes every row with this mac, and nothing when none match.
        realm.where(WifiBean.class).equalTo("mac", mac).findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }

    public WifiBean findWifiBean(String mac) {
        return realm.where(WifiBean.class).equalTo("mac", mac).findFirst();
    }
}
