/*
 * Shows a full-screen splash while it restores saved settings and the session into the
 * MyApplication object, then loads the stored BLE devices and Wi-Fi devices from Realm into the
 * application's maps. On API 23 and up the Realm queries start only once coarse location
 * permission is held, either at once or after the permission request is granted. Each of the two
 * asynchronous query listeners copies its rows out, detaches itself and posts a numbered tick to
 * SplashHandler. The second tick closes the Realm and moves on to GuidePageActivity or
 * DeviceSaveActivity. onDestroy clears pending messages and tears down the listeners and the Realm
 * if that never happened.
 */
package com.dallarex.ahome.activity.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.dallarex.ahome.R;
import com.dallarex.ahome.application.MyApplication;
import com.dallarex.ahome.util.PrefsUtils;
import com.dallarex.ahome.util.RequestSigner;
import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.ble2.DeviceInfo;
import com.dallarex.swdevice.wifi.WifiBean;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.File;
import java.lang.ref.WeakReference;

public class SplashActivity extends AppCompatActivity {
    private MyApplication app;
    private Realm realm;
    private RealmResults<DeviceInfo> deviceResults;
    private RealmResults<WifiBean> wifiResults;
    private SplashHandler handler;
    /**
     * Incremented before it is sent, so the first tick carries 1 and the second carries 2; only
     * the value 2 triggers navigation.
     */
    private int tickCount;
    private File ahomeDir;
    /**
     * Overwritten by loadPreferences; when true, SplashHandler opens the guide page instead of the
     * device screen.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getApplication();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // The preferences must be loaded before the handler's second message reads isFirst to pick
        // the next screen.
        loadPreferences();
        realm = app.getRealm();
        handler = new SplashHandler(this);
        // Runtime permissions exist only from API 23, so older devices query at once. Only the
        // location grant is checked, although storage is requested in the same call.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                startRealmQueries();
            }
        } else {
            startRealmQueries();
        }
        // The directory is only created in the request-code-2 branch of
        // onRequestPermissionsResult; here it is just resolved.
        ahomeDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/AHome/");
    }

    private void loadPreferences() {
        // PrefsUtils.getValue returns an Object that is cast to the type of its default, so a
        // stored value of another type would throw ClassCastException.
        app.connectRing = (int) PrefsUtils.getValue(getApplicationContext(), "connectRing", 1);
        app.orientationEnabled = (boolean) PrefsUtils.getValue(getApplicationContext(), "isOrientation", false);
        app.wifiFirst = (boolean) PrefsUtils.getValue(getApplicationContext(), "isWifiFirst", true);

        isFirst = (boolean) PrefsUtils.getValue(getApplicationContext(), "isFirst", true);

        app.uid = (String) PrefsUtils.getValue(getApplicationContext(), "user_uid", "");
        app.token = (String) PrefsUtils.getValue(getApplicationContext(), "user_token", "");
        app.userName = (String) PrefsUtils.getValue(getApplicationContext(), "user_name", "");

        // Decryption runs only when both values are present. If decrypting uid throws, both stay
        // as stored; if decrypting token throws, uid is already decrypted and token stays as
        // stored.
        if (!TextUtils.isEmpty(app.uid) && !TextUtils.isEmpty(app.token)) {
            try {
                app.uid = RequestSigner.decryptAes(app.uid, "YOUR_AES_KEY");
                app.token = RequestSigner.decryptAes(app.token, "YOUR_AES_KEY");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The queries run asynchronously: each listener fires once its result has loaded and then
     * detaches, so together they produce exactly two ticks.
     */
    private void startRealmQueries() {
        // findAllAsync returns an unloaded result at once, and the listener fires once it has
        // loaded. The results are kept in fields so the listener and onDestroy can detach from
        // them.
        deviceResults = realm.where(DeviceInfo.class).findAllAsync();
        deviceResults.addChangeListener(deviceListener);

        wifiResults = realm.where(WifiBean.class).findAllAsync();
        wifiResults.addChangeListener(wifiListener);
    }

    @SuppressLint("DefaultLocale")
    private RealmChangeListener<RealmResults<DeviceInfo>> deviceListener = new RealmChangeListener<RealmResults<DeviceInfo>>() {
        @Override
        public void onChange(RealmResults<DeviceInfo> element) {
            // Rows are keyed by device name, and a name already present in app.devices keeps its
            // existing entry. A new name gets a copyFromRealm copy, which is detached from Realm
            // and so stays usable after the second tick closes the Realm. The copy is reset to
            // unlocked, visible and disconnected, with every switch off.
            for (DeviceInfo device : element) {
                DeviceInfo info = app.devices.get(device.getName());
                if (info == null) {
                    info = realm.copyFromRealm(device);
                    info.setLocked(false);
                    info.setVisible(true);
                    info.connected = false;
                    info.type = (byte) 0x81;
                    for (SwitchModel model : info.getSwitches()) {
                        model.realmSet$switchState(false);
                        model.realmSet$switchModel(false);
                    }
                    app.devices.put(device.getName(), info);
                }
            }
            if (deviceResults != null) {
                deviceResults.removeChangeListener(deviceListener);
            }
            notifyCountdown();
        }
    };

    @SuppressLint("DefaultLocale")
    private RealmChangeListener<RealmResults<WifiBean>> wifiListener = new RealmChangeListener<RealmResults<WifiBean>>() {
        @Override
        public void onChange(RealmResults<WifiBean> element) {
            for (WifiBean device : element) {
                WifiBean info = app.wifiBeans.get(device.realmGet$mac());
                if (info == null) {
                    info = realm.copyFromRealm(device);
                    info.ip = "0.0.0.0";
                    info.port = 0;
                    info.isNetWork = false;
                    info.isConnectState = false;
                    for (SwitchModel model : info.realmGet$models()) {
                        model.realmSet$switchState(false);
                        model.realmSet$switchModel(false);
                    }
                    app.wifiBeans.put(info.realmGet$mac(), info);
                }
            }
            if (wifiResults != null) {
                wifiResults.removeChangeListener(wifiListener);
            }
            notifyCountdown();
        }
    };

    /**
     * Each call posts message 1 carrying the next tick number; the handler handles its messages
     * one at a time and in posting order.
     */
    private void notifyCountdown() {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = ++tickCount;
        handler.sendMessage(msg);
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted request 1 runs the same queries as startRealmQueries.
        // A cancelled request has empty results and counts as denied.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            deviceResults = realm.where(DeviceInfo.class).findAllAsync();
            deviceResults.addChangeListener(deviceListener);

            wifiResults = realm.where(WifiBean.class).findAllAsync();
            wifiResults.addChangeListener(wifiListener);
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!ahomeDir.exists())
                    ahomeDir.mkdirs();
            } else {
                notifyCountdown();
            }
        } else {
            this.finish();
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages stops a pending message 2 from starting another activity after
        // this one is destroyed.
        handler.removeCallbacksAndMessages(null);
        // Left before both listeners fired: they are detached and the Realm is closed, as the
        // second tick would have done.
        if (!realm.isClosed()) {
            if (deviceResults != null) {
                deviceResults.removeChangeListener(deviceListener);
            }
            if (wifiResults != null) {
                wifiResults.removeChangeListener(wifiListener);
            }
            realm.close();
        }
    }

    /**
     * Static, and holding only a WeakReference, so queued messages do not keep a destroyed
     * activity alive. It is built in onCreate with the no-argument Handler constructor, so it runs
     * on the main thread's looper.
     */
    private static class SplashHandler extends Handler {
        private final WeakReference<SplashActivity> activityRef;

        SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    // Tick 1 does nothing. With tick 2, for example the device listener sending 1
                    // and then the Wi-Fi listener sending 2, the Realm is closed, which the
                    // detached copies survive, and message 2 starts navigation.
                    int ticks = (int) msg.obj;
                    if (ticks == 2) {
                        activity.realm.close();
                        sendEmptyMessage(2);
                    }
                    break;
                }
                case 2:
                    // isFirst comes from the isFirst preference, whose default is true.
                    Intent intent = activity.isFirst ? new Intent(activity, GuidePageActivity.class) :
                            new Intent(activity, DeviceSaveActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    activity.finish();
                    break;
            }
        }
    }
}
