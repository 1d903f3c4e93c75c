/*
 * Application singleton that opens the app's Realm at startup and keeps shared state reachable
 * through getInstance(). onCreate stores the instance, reads a phone id, then calls initRealm,
 * which makes "AHome.realm" at schema version 4 the default configuration. Every later
 * Realm.getDefaultInstance(), including those in the store helpers, therefore opens that file and
 * runs the migration below when the stored version is older.
 */
package com.dallarex.ahome.application;

import android.app.Application;
import android.support.v4.util.ArrayMap;

import com.dallarex.ahome.util.AppInfo;
import com.dallarex.swdevice.ble2.DeviceInfo;
import com.dallarex.swdevice.wifi.WifiBean;
import com.zenvanix.logger.DefaultLogAdapter;
import com.zenvanix.logger.Logger;
import com.squareup.leakcanary.LeakCanary;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class MyApplication extends Application {

    /**
     * Set only in onCreate, so getInstance() returns null before the application has been created.
     */
    private static MyApplication instance;
    public ArrayMap<String, DeviceInfo> devices = new ArrayMap<>();
    public ArrayMap<String, WifiBean> wifiBeans = new ArrayMap<>();
    public boolean orientationEnabled;
    public boolean wifiFirst;
    public int connectRing;
    /**
     * Opened by initRealm and possibly reopened by getRealm; a Realm instance may only be used on
     * the thread that opened it.
     */
    private Realm realm;
    private RealmConfiguration realmConfig;

    public String phoneId;
    public String uid;
    public String token;
    public String userName;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        phoneId = new AppInfo(this).getPhoneId();
        initRealm();
        LeakCanary.install(this);
        Logger.addAdapter(new DefaultLogAdapter());
    }

    public Realm getRealm() {
        // reopen the shared instance if it has been closed
        if (realm.isClosed()) {
            realm = Realm.getInstance(realmConfig);
        }
        return realm;
    }

    private void initRealm() {
        Realm.init(this);
        realmConfig = new RealmConfiguration.Builder()
                .schemaVersion(4L)
                .name("AHome.realm")
                .migration(migration)
                .build();
        // Must come before getDefaultInstance, which would otherwise open Realm's own default
        // configuration instead of this name, version and migration.
        Realm.setDefaultConfiguration(realmConfig);
        realm = Realm.getDefaultInstance();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * An instance field built during construction, so it already exists when onCreate calls
     * initRealm.
     */
    RealmMigration migration = new RealmMigration() {
        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
            // schema steps are applied one after another from the stored version
            RealmSchema schema = realm.getSchema();
            if (oldVersion == 0) {
                schema.create("WifiBean")
                        .addField("mac", String.class, FieldAttribute.PRIMARY_KEY)
                        .addField("name", String.class)
                        .addField("isLight", boolean.class)
                        .addRealmListField("models", schema.get("SwitchModel"));

                oldVersion++;
            }
            if (oldVersion == 1) {
                schema.get("WifiBean").addField("headPortrait", String.class);
                schema.get("DeviceInfo").addField("headPortrait", String.class);

                oldVersion++;
            }
            // Also reached with 2 after the steps above when the file started at 0 or 1; for
            // example, a version 1 file gets headPortrait and then hardware and firmwareVersion in
            // one call.
            if (oldVersion == 2 || oldVersion == 3) {
                schema.get("DeviceInfo").addField("hardware", String.class);
                schema.get("DeviceInfo").addField("firmwareVersion", String.class);
            }
        }
    };
}
