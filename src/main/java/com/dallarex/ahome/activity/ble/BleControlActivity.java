/*
 * Shows the switches of one bound device and turns taps into toggle and mode commands sent through
 * BluetoothLeService. start passes the MAC as an extra, and loadDevice looks it up in app.devices,
 * finishing the screen if the device is absent. The adapter is built over the device's own switch
 * list, so incoming data only triggers a list refresh and is not parsed here. The remaining
 * buttons open other screens for the same MAC.
 */
package com.dallarex.ahome.activity.ble;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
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
import com.dallarex.ahome.adapter.device.SwitchListAdapter;
import com.dallarex.ahome.activity.main.BaseActivity;
import com.dallarex.ahome.service.BluetoothLeService;
import com.dallarex.ahome.util.SpacingItemDecoration;
import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.ble2.DeviceInfo;

public class BleControlActivity extends BaseActivity implements View.OnClickListener,
        SwitchListAdapter.SwitchClickListener, BluetoothLeService.GattListener {

    private ImageView backButton;
    private ImageView settingButton;
    private Button powerButton;
    private Button modifyNameButton;
    private Button unbindButton;
    private RecyclerView recyclerView;

    private BluetoothLeService bleService;

    private SwitchListAdapter adapter;
    private String deviceMac = "";
    private DeviceInfo device;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            bleService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            bleService.setGattListener(BleControlActivity.this);
            bleService.setReconnectEnabled(false);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (bleService != null) bleService.setGattListener(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        initViews();
        bindService(new Intent(this, BluetoothLeService.class), serviceConnection, BIND_AUTO_CREATE);
        // Must follow initViews, because it uses settingButton and recyclerView. bindListeners
        // comes after it, because it needs the adapter.
        loadDevice();
        bindListeners();
    }

    /**
     * The MAC travels as the "deviceMac" extra, which loadDevice reads back.
     */
    public static void start(Activity activity, String deviceMac) {
        Intent intent = new Intent(activity, BleControlActivity.class);
        intent.putExtra("deviceMac", deviceMac);
        activity.startActivity(intent);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        modifyNameButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
        powerButton.setOnClickListener(this);
        if (adapter != null) adapter.setOnItemClickListener(this);
    }

    private void loadDevice() {
        deviceMac = getIntent().getStringExtra("deviceMac");
        device = app.devices.get(deviceMac);
        // finish() does not stop onCreate, so bindListeners still runs. That is why it tolerates a
        // null adapter.
        if (device == null) {
            finish();
            return;
        }
        // Devices stored with enabled=false, which setupSwitches gives to non-connectable devices,
        // have no setting screen.
        if (!device.isEnabled()) settingButton.setVisibility(View.GONE);
        adapter = new SwitchListAdapter(this, device.getSwitches());
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.img_back);
        settingButton = (ImageView) findViewById(R.id.img_setting);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_light);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(10));
        modifyNameButton = (Button) findViewById(R.id.btn_modify_device_name);
        unbindButton = (Button) findViewById(R.id.btn_unbind_device);
        powerButton = (Button) findViewById(R.id.btn_power);
        powerButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list and the title each time the screen comes back. The title shows the
        // address.
        adapter.notifyDataSetChanged();
        initTitleBar(device.getAddress());
        // Listeners are re-registered here because onPause removes them. On first creation the
        // service may not be bound yet, and onServiceConnected registers instead.
        if (bleService != null) bleService.setGattListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_setting:
                BleControlAllActivity.start(this, deviceMac);
                break;
            case R.id.btn_modify_device_name:
                BleModifyNameActivity.start(this, deviceMac);
                break;
            case R.id.btn_unbind_device:
                BleSetDeviceActivity.start(this, deviceMac);
                break;
            case R.id.btn_power:
                BlePowerActivity.start(this, deviceMac);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (bleService != null) bleService.setGattListener(null);
    }

    @Override
    public void onItemClick(int position) {
        if (bleService != null) {
            SwitchModel switchModel = device.getSwitches().get(position);
            if (switchModel.realmGet$switchState()) {
                bleService.sendToggleCommand(false, (byte) (position + 1), device);
            } else {
                bleService.sendToggleCommand(true, (byte) (position + 1), device);
            }
        }
    }

    @Override
    public void onModeToggle(int position) {
        if (bleService != null) {
            SwitchModel switchModel = device.getSwitches().get(position);
            if (switchModel.realmGet$switchModel()) {
                bleService.sendModeCommand(false, (byte) (position + 1), device);
            } else {
                bleService.sendModeCommand(true, (byte) (position + 1), device);
            }
        }
    }

    @Override
    public void onSetTimeClick(int position) {
        // The time list also receives the 1-based switch id.
        BleTimeListActivity.start(this, deviceMac, position + 1);
    }

    @Override
    public void onConnected(String address, BluetoothDevice btDevice) {

    }

    @Override
    public void onDisconnected(String address, BluetoothDevice btDevice) {
        // Only a drop of this screen's own MAC shows the dialog, and the dialog is shown on the UI
        // thread.
        if (deviceMac.equals(address)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDisconnectDialog();
                }
            });
        }
    }

    @Override
    public void onRssiRead(String address, int rssi, BluetoothDevice btDevice) {

    }

    @Override
    public void onDataReceived(String address, byte[] data, BluetoothDevice btDevice) {
        // Frames whose address does not equal device.getName() are ignored. A 0x42 frame closes
        // the screen with a toast. Any other frame only refreshes the list from the shared switch
        // models.
        if (TextUtils.equals(device.getName(), address)) {
            if (data.length > 0 && data[0] == (byte) 0x42) {//重新绑定
                finish();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getString(R.string.toast_rebind_device));
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding here pairs with bindService in onCreate.
        unbindService(serviceConnection);
        super.onDestroy();
    }
}
