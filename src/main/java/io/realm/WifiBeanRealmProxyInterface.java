/*
 * Declares the realmGet$/realmSet$ pairs of a Wi-Fi device record: its mac, its name, an isLight
 * flag, a headPortrait string and the list of SwitchModel rows it owns.
 */
package io.realm;

import com.dallarex.swdevice.SwitchModel;

/**
 * The accessors of WifiBean's stored fields, implemented by WifiBean on its own fields and by
 * WifiBeanRealmProxy on a table row.
 */
public interface WifiBeanRealmProxyInterface {
    String realmGet$mac();
    void realmSet$mac(String value);
    String realmGet$name();
    void realmSet$name(String value);
    boolean realmGet$isLight();
    void realmSet$isLight(boolean value);
    String realmGet$headPortrait();
    void realmSet$headPortrait(String value);
    RealmList<SwitchModel> realmGet$models();
    void realmSet$models(RealmList<SwitchModel> value);
}
