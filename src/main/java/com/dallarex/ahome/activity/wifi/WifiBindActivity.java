/*
 * Lists WiFi devices found by a scan and hands the chosen one on to the next screen. Once
 * WifiSocketService is bound, the activity registers itself as the service's result callback and
 * starts a scan. Replies come back through onResult, which turns new search replies into WifiBean
 * rows in wifiAdapter. The callback is set while the screen is resumed and cleared in onPause.
 * Each scan empties the list and foundMacs before asking the service to search. Tapping a row
 * either offers a firmware update or stores the bean in app.wifiBeans and opens a screen chosen by
 * its hardware field.
 */
package com.dallarex.ahome.activity.wifi;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.gateway.GatewayListActivity;
import com.dallarex.ahome.activity.main.BaseActivity;
import com.dallarex.ahome.activity.user.AddressManagerActivity;
import com.dallarex.ahome.wifidevice.WifiScanAdapter;
import com.dallarex.ahome.database.WifiBeanStore;
import com.dallarex.ahome.net.api.ApiService;
import com.dallarex.ahome.service.WifiSocketService;
import com.dallarex.ahome.util.ClickUtils;
import com.dallarex.ahome.util.DeviceProtocol;
import com.dallarex.rxhttp.retrofit.RetrofitClient;
import com.dallarex.swdevice.wifi.WifiBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * WiFi设备绑定待绑定列表
 */

public class WifiBindActivity extends BaseActivity implements View.OnClickListener, WifiSocketService.ResultCallback {
    //恢复扫描按钮可点击的消息
    private static final int ENABLE_SCAN = 1;
    private ImageView scanButton;
    private ListView wifiListView;
    private WifiScanAdapter wifiAdapter;
    private Animation rotateAnimation;
    private ApiService apiService;

    private WifiSocketService socketService;
    /**
     * Delivers ENABLE_SCAN on the main thread to make the scan button clickable again; startScan
     * queues the message and onDestroy removes any still pending.
     */
    private WifiBindHandler handler = new WifiBindHandler(this);

    private ImageView settingButton;

    /**
     * MACs already given a row in the current scan, so repeated search replies from one device add
     * a single row; emptied at the start of each scan.
     */
    private ArrayList<String> foundMacs = new ArrayList<>();

    /**
     * Re-enables the scan button when ENABLE_SCAN arrives; other message codes are ignored.
     */
    private static class WifiBindHandler extends Handler {
        private final WeakReference<WifiBindActivity> activityRef;
        private WifiBindActivity activity;

        WifiBindHandler(WifiBindActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
            this.activity = activityRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            if (activity == null) {
                return;
            }
            if (msg.what == ENABLE_SCAN) {
                activity.scanButton.setClickable(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_bind);
        initTitleBar(getString(R.string.bind_title_add));
        initViews();
        initList();
        initAnimation();
        Intent intent = new Intent(this, WifiSocketService.class);
        // No scan can start here because socketService stays null until onServiceConnected, which
        // sets the callback and then calls startScan.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        apiService = RetrofitClient.getInstance(activity.getApplicationContext()).createService(ApiService.class);
    }

    /**
     * Reports whether the WiFi network type is connected, using the NetworkInfo API; used to warn
     * before a manual scan and on each resume.
     */
    private boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo.isConnected();
    }

    private void initViews() {
        ImageView btnBack = findViewById(R.id.img_back);
        scanButton = findViewById(R.id.img_scan);
        wifiListView = findViewById(R.id.list_bind);
        settingButton = findViewById(R.id.img_setting);
        settingButton.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        scanButton.setOnClickListener(this);
    }

    private void initList() {
        wifiAdapter = new WifiScanAdapter(this);
        wifiListView.setAdapter(wifiAdapter);
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!ClickUtils.isFastClick()) {
                    // position indexes the adapter's bean list, which startScan empties and
                    // onResult fills.
                    final WifiBean bean = wifiAdapter.getBean(position);
                    if (TextUtils.isEmpty(bean.firmwareVersion)) {
                        //固件版本为空，弹出提示，跳向升级
                        showOtaTip(bean);
                    } else {
                        openDevice(bean);
                    }
                }
            }
        });
    }

    /**
     * 弹出升级提示
     */
    private void showOtaTip(final WifiBean bean) {
        // The dialog cannot be dismissed by back or an outside touch, and its one button stores
        // the bean under its MAC and opens WifiSetDeviceActivity with the value 2.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_ota_tip);
        builder.setPositiveButton(getString(R.string.txt_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The bean goes into app.wifiBeans before the next screen starts, because that
                // screen receives only the MAC.
                app.wifiBeans.put(bean.realmGet$mac(), bean);
                WifiSetDeviceActivity.start(activity, bean.realmGet$mac(), 2);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Persists the bean and puts it in app.wifiBeans, then opens the control screen for PC086_A,
     * PC086_B and PC088 or the gateway list for PC106; other non-empty hardware values open only
     * the address screen. With a null or empty hardware field nothing is started and this list
     * stays open.
     */
    private void openDevice(WifiBean bean) {
        WifiBeanStore.saveWifiBean(bean);
        app.wifiBeans.put(bean.realmGet$mac(), bean);
        if (!TextUtils.isEmpty(bean.hardware)) {
            switch (bean.hardware) {
                case "PC086_A":
                case "PC086_B":
                case "PC088":
                    WifiControlActivity.start(this, bean.realmGet$mac());
                    break;
                case "PC106":
                    GatewayListActivity.start(this, bean.realmGet$mac());
                    break;
                default:
                    break;
            }
            // registers the device at an address chosen there (gateway/add), over the device screen;
            // its result goes to the list that started this screen
            Bundle device = new Bundle();
            device.putString("device_name", bean.realmGet$name());
            device.putString("device_mac", bean.realmGet$mac());
            startActivity(new Intent(this, AddressManagerActivity.class).putExtra("isAddDevice", true).putExtra("bundle", device)
                    .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
            // Finishing after both starts means back navigation from the new screens does not
            // return to this list.
            finish();
        }
    }

    /**
     * Linear interpolation keeps the rotation speed constant, and setFillBefore applies the
     * animation's start state before it runs.
     */
    private void initAnimation() {
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillBefore(true);
    }


    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service instance is reached through its local binder; results flow to onResult
            // as soon as the callback is set.
            socketService = ((WifiSocketService.LocalBinder) service).getService();
            socketService.setCallback(WifiBindActivity.this);
            startScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Stops scan results from being routed to this activity after the connection is lost.
            socketService.setCallback(null);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Only a warning: the rescan below still runs when WiFi is off.
        if (!isWifiConnected(this)) {
            showToast(getString(R.string.Toast_open_wifi));
        }
        // Before the binding completes socketService is null, and the first scan is left to
        // onServiceConnected.
        if (socketService != null) {
            socketService.setCallback(this);
            startScan();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the callback keeps results from reaching this list while it is in the
        // background; onResume sets it again and rescans.
        if (socketService != null) {
            socketService.setCallback(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the scan and setting buttons, here the back button, finishes
        // the activity.
        if (v == scanButton) {
            if (!isWifiConnected(this)) {
                showToast(getString(R.string.Toast_open_wifi));
            } else {
                startScan();
            }

        } else if (v == settingButton) {
            //wifi配置
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                    .PERMISSION_GRANTED) {
                // Without coarse location, both location permissions are requested with request
                // code 1 and the configuration screen is not opened on this tap.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                startActivity(new Intent(this, WifiConfigureActivity.class));
            }
        } else {
            finish();
        }
    }

    /**
     * Does nothing until the service is bound.
     */
    private void startScan() {
        if (socketService != null) {
            scanButton.startAnimation(rotateAnimation);
            // The button stays disabled until ENABLE_SCAN arrives 3000 ms later. Every call
            // queues its own message, including calls from onResume and onServiceConnected.
            scanButton.setClickable(false);
            // Emptying the adapter and foundMacs together lets devices listed by an earlier scan
            // be added again by this one.
            wifiAdapter.clearBeans();
            foundMacs.clear();
            socketService.searchDevices();
            //scanButton点击事件3秒内失效
            handler.sendEmptyMessageDelayed(ENABLE_SCAN, 3000);
        }

    }

    @Override
    protected void onDestroy() {
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        scanButton.clearAnimation();
        // Clears any pending ENABLE_SCAN so it is not delivered after destroy.
        handler.removeCallbacksAndMessages(null);
        // Pairs with the bindService call in onCreate.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onResult(String mac, String[] parts) {
        // Only replies with 8 or 10 fields are used, which makes indexes 3 and 4 safe to read.
        // MACs already in app.wifiBeans are skipped, so a device opened from this list no longer
        // shows up in later scans.
        if ((parts.length == 8 || parts.length == 10) && app.wifiBeans.get(parts[4]) == null) {
            if (!foundMacs.contains(parts[4])) {
                if ("Search".equals(parts[3])) {
                    // DeviceProtocol.buildWifiBean turns the reply fields into the bean shown in
                    // the row.
                    WifiBean bean = DeviceProtocol.buildWifiBean(this, parts);
                    // The MAC is recorded before the row is added, so for example a second
                    // eight-field reply with parts[3] "Search" and the same parts[4] fails the
                    // foundMacs check and adds nothing.
                    foundMacs.add(parts[4]);
                    wifiAdapter.addBean(bean);
                    wifiAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
