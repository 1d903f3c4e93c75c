/*
 * Static helpers that each open the default Realm, run one WifiBeanDao call per bean, and close
 * the Realm before returning.
 */
package com.dallarex.ahome.database;

import com.dallarex.swdevice.wifi.WifiBean;

import io.realm.Realm;

import java.util.Collection;

public class WifiBeanStore {

    public static void saveWifiBean(WifiBean wifiBean) {
        Realm realm = Realm.getDefaultInstance();
        WifiBeanDao wifiBeanDao = new WifiBeanDao(realm);
        // isLight goes through but headPortrait does not, so an existing row keeps its stored
        // headPortrait.
        wifiBeanDao.saveWifiBean(wifiBean.realmGet$mac(), wifiBean.realmGet$name(), wifiBean.realmGet$isLight(), wifiBean.realmGet$models());
        realm.close();
    }

    /**
     * Uses the update path, so beans with no stored row are skipped rather than inserted, and each
     * bean commits in its own transaction. An empty collection only opens and closes the Realm.
     */
    public static void saveWifiBeans(Collection<WifiBean> wifiBeans) {
        Realm realm = Realm.getDefaultInstance();
        WifiBeanDao wifiBeanDao = new WifiBeanDao(realm);
        for (WifiBean wifiBean : wifiBeans) {
            wifiBeanDao.updateWifiBean(wifiBean.realmGet$mac(), wifiBean.realmGet$name(), wifiBean.realmGet$headPortrait(), wifiBean.realmGet$models());
        }
        realm.close();
    }

    public static void updateWifiBean(WifiBean wifiBean) {
        Realm realm = Realm.getDefaultInstance();
        WifiBeanDao wifiBeanDao = new WifiBeanDao(realm);
        wifiBeanDao.updateWifiBean(wifiBean.realmGet$mac(), wifiBean.realmGet$name(), wifiBean.realmGet$headPortrait(), wifiBean.realmGet$models());
        realm.close();
    }

    public static void removeWifiBean(WifiBean wifiBean) {
        Realm realm = Realm.getDefaultInstance();
        WifiBeanDao wifiBeanDao = new WifiBeanDao(realm);
        wifiBeanDao.removeWifiBean(wifiBean.realmGet$mac());
        realm.close();
    }
}
