/*
 * Shows one WiFi device's switches and sends its on/off commands through WifiSocketService. The
 * device is looked up in app.wifiBeans by the MAC passed to start, and its models list feeds
 * WifiLightAdapter. After binding, the service gets this activity as its result callback and
 * receives an RTC setup for the bean, and may then be asked to search. Replies in onResult update
 * the first switch row. The callback is dropped in onPause and restored in onResume, and the
 * buttons lead to rename, unbind, power and timer screens that are keyed by the same MAC.
 */
package com.dallarex.ahome.activity.wifi;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.main.BaseActivity;
import com.dallarex.ahome.wifidevice.WifiLightAdapter;
import com.dallarex.ahome.service.WifiSocketService;
import com.dallarex.ahome.util.SpacingItemDecoration;
import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.wifi.WifiBean;

/**
 * 设备控制界面,包括开关，设置定时，修改名称和解绑
 */
public class WifiControlActivity extends BaseActivity implements View.OnClickListener, WifiLightAdapter.SwitchItemClickListener, WifiSocketService.ResultCallback {
    private Button modifyNameButton;
    private Button unbindButton;
    private WifiLightAdapter switchAdapter;
    private RecyclerView recyclerView;
    private Button powerButton;

    /**
     * MAC from the start extra: the key into app.wifiBeans, the value passed on to the rename,
     * unbind and power screens, and the value compared in onResult.
     */
    private String deviceMac;
    private WifiSocketService socketService;
    private WifiBean wifiBean;

    private ImageView backButton;
    private ImageView settingButton;

    @SuppressLint("StaticFieldLeak")
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            socketService = ((WifiSocketService.LocalBinder) service).getService();
            socketService.setCallback(WifiControlActivity.this);
            //设置RTC时间
            socketService.setupRtc(wifiBean);
            refreshDevice();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (wifiBean != null) {
                socketService.setCallback(null);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        initViews();
        initListeners();
        initData();

        Intent intent = new Intent(this, WifiSocketService.class);
        // Binding comes after initData, so wifiBean is already set when onServiceConnected uses
        // it.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * 跳转至控制界面
     */
    public static void start(Context context, String deviceMac) {
        // openDevice in WifiBindActivity stores the bean in app.wifiBeans before calling this
        // method.
        Intent starter = new Intent(context, WifiControlActivity.class);
        starter.putExtra("deviceMac", deviceMac);
        context.startActivity(starter);
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        modifyNameButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
        powerButton.setOnClickListener(this);
    }

    private void initData() {
        deviceMac = getIntent().getStringExtra("deviceMac");
        // The bean is looked up by the MAC extra, so a caller must put it into app.wifiBeans
        // before calling start. A missing entry fails on the next line.
        wifiBean = app.wifiBeans.get(deviceMac);
        switchAdapter = new WifiLightAdapter(this, wifiBean.realmGet$models());
        recyclerView.setAdapter(switchAdapter);
        switchAdapter.setOnItemClickListener(this);
        //如果是PC086A 显示查看功率按钮
        if (TextUtils.equals("PC086_A", wifiBean.hardware)) {
            powerButton.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.img_back);
        settingButton = findViewById(R.id.img_setting);
        // The settings icon in the title bar is hidden on this screen.
        settingButton.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recyclerView_light);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(10));
        modifyNameButton = findViewById(R.id.btn_modify_device_name);
        unbindButton = findViewById(R.id.btn_unbind_device);
        powerButton = findViewById(R.id.btn_power);
    }

    /**
     * 刷新设备状态
     */
    private void refreshDevice() {
        // A search is requested only when wifiBean.isNetWork is false; when it is true, nothing is
        // sent.
        if (socketService != null) {
            if (!wifiBean.isNetWork) {
                socketService.searchDevices();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows and title are rebuilt from the bean on each resume, so they show whatever the bean
        // holds on return from other screens.
        switchAdapter.notifyDataSetChanged();
        initTitleBar(wifiBean.realmGet$name());
        // On the first resume the service is usually not bound yet, and onServiceConnected does
        // the same work once it is.
        if (socketService != null) {
            refreshDevice();
            socketService.setCallback(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_modify_device_name:
                //修改设备名称
                Intent intent = new Intent(this, WifiModifyNameActivity.class);
                intent.putExtra("deviceMac", deviceMac);
                // Started for a result with request code 1.
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_unbind_device:
                //解绑设备
                WifiSetDeviceActivity.start(this, deviceMac, 1);
                break;
            case R.id.btn_power:
                WifiPowerActivity.start(this, deviceMac);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (socketService != null) {
            // Results stop reaching this screen while it is paused; onResume sets the callback
            // again.
            socketService.setCallback(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with bindService in onCreate.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onSwitchClick(int position) {
        if (socketService != null) {
            // Sends the opposite of the row's stored state, so a stored true sends
            // switchDevice(wifiBean, false). The stored state is not changed here; it changes when
            // an Open or Close reply reaches onResult.
            SwitchModel switchModel = wifiBean.realmGet$models().get(position);
            if (switchModel.realmGet$switchState()) {
                //当前为打开状态，发送关闭
                socketService.switchDevice(wifiBean, false);
            } else {
                socketService.switchDevice(wifiBean, true);
            }
        }
    }

    /**
     * 设置定时
     */
    @Override
    public void onSetTimeClick(int position) {
        // position is not used: the timer list is opened for the device MAC.
        WifiTimeListActivity.start(this, wifiBean.realmGet$mac());
    }

    @Override
    public void onResult(String mac, String[] parts) {
        // For this device, parts[3] is matched by substring to choose between a redraw and a state
        // update. Both branches change only the first model and are guarded by a size check.
        if (TextUtils.equals(deviceMac, mac)) {
            if (parts[3].contains("Search")) {
                if (wifiBean.realmGet$models().size() > 0) {
                    switchAdapter.updateSwitch(0, wifiBean.realmGet$models().get(0));
                }
            } else if (parts[3].contains("Open") || parts[3].contains("Close")) {
                if (wifiBean.realmGet$models().size() > 0) {
                    // The stored state becomes true only when parts[3] equals "Open"; "Close", for
                    // example, stores false, and the row is then redrawn from the updated model.
                    wifiBean.realmGet$models().get(0).realmSet$switchState("Open".equals(parts[3]));
                    switchAdapter.updateSwitch(0, wifiBean.realmGet$models().get(0));
                }
            }
        } else {
            // A reply for another device matters only when its type field contains "error", which
            // shows a network error toast.
            if (parts[3].contains("error")) {
                showToast(getString(R.string.toast_error_network));
            }
        }
    }


}
