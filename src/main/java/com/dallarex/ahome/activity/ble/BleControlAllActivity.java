/*
 * Shows a control screen for one BLE device, found by the MAC passed in the launching intent. Two
 * radio groups send mode and toggle commands through a bound BluetoothLeService, and an image
 * button opens BleSetTimeActivity for the same MAC. The service arrives asynchronously through
 * serviceConnection, which stores it and registers the activity as its GattListener. onResume and
 * onPause re-register and clear that listener, and onDestroy unbinds. The screen reacts only when
 * its own device disconnects.
 */
package com.dallarex.ahome.activity.ble;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.main.BaseActivity;
import com.dallarex.ahome.service.BluetoothLeService;
import com.dallarex.swdevice.ble2.DeviceInfo;

public class BleControlAllActivity extends BaseActivity implements View.OnClickListener,
        BluetoothLeService.GattListener {
    private String deviceMac = "";
    /**
     * Null until onServiceConnected runs, which is why the lifecycle methods check it before use.
     */
    private BluetoothLeService bluetoothService;
    private DeviceInfo device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_all);
        loadDevice();
        initViews();
    }

    /**
     * The bind is issued before the null check, so a screen that finishes at once for an unknown
     * MAC still holds a binding that onDestroy releases.
     */
    private void loadDevice() {
        deviceMac = getIntent().getStringExtra("deviceMac");
        device = app.devices.get(deviceMac);
        bindService(new Intent(this, BluetoothLeService.class), serviceConnection, BIND_AUTO_CREATE);
        if (device == null) {
            finish();
        }
    }

    private void initViews() {
        initTitleBar(getString(R.string.txt_global_control));
        ImageButton setButton = (ImageButton) findViewById(R.id.img_set_all_time);
        setButton.setOnClickListener(this);
        RadioGroup autoSwitch = (RadioGroup) findViewById(R.id.rg_switch_auto);
        RadioGroup onSwitch = (RadioGroup) findViewById(R.id.rg_switch_state);
        autoSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Commands go out only while the device reports connected. Otherwise the checked
                // change still shows in the UI but nothing is sent.
                if (device.connected) {
                    if (R.id.rb_open_auto == checkedId) {
                        bluetoothService.sendModeCommand(true,(byte)0x00,device);
                    } else if (R.id.rb_close_auto == checkedId) {
                        bluetoothService.sendModeCommand(false,(byte)0x00,device);
                    }
                }
            }
        });
        onSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (device.connected) {
                    if (R.id.rb_open_state == checkedId) {
                        bluetoothService.sendToggleCommand(true,(byte)0x00,device);
                    } else if (R.id.rb_close_state == checkedId) {
                        bluetoothService.sendToggleCommand(false,(byte)0x00,device);
                    }
                }
            }
        });
    }


    /**
     * 跳转到该Activity
     */

    public static void start(Activity mContext, String deviceMac) {
        // The MAC is the key into app.devices. An unknown MAC makes the screen finish
        // right away.
        Intent intent = new Intent(mContext, BleControlAllActivity.class);
        intent.putExtra("deviceMac", deviceMac);
        mContext.startActivity(intent);
    }


    /**
     * Re-attaches the listener that onPause cleared. On the first resume the service may not be
     * bound yet, and then onServiceConnected registers it instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (bluetoothService != null) {
            bluetoothService.setGattListener(this);
        }
    }

    /**
     * While paused, GATT callbacks, including disconnects, no longer reach this screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (bluetoothService != null) {
            bluetoothService.setGattListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Only img_set_all_time registers this listener, so any click opens the time screen for
        // this MAC.
        BleSetTimeActivity.start(this,deviceMac,0);
    }


    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BluetoothLeService.LocalBinder binder = (BluetoothLeService.LocalBinder) service;
            bluetoothService = binder.getService();
            bluetoothService.setGattListener(BleControlAllActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (bluetoothService != null) {
                bluetoothService.setGattListener(null);
            }
        }
    };

    @Override
    protected void onDestroy() {
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onConnected(String mac, BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onDisconnected(final String mac, BluetoothDevice bluetoothDevice) {
        // Disconnects of other devices are ignored. The dialog is posted to the UI thread whatever
        // thread delivers the callback.
        if (deviceMac.equals(mac)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDisconnectDialog();
                }
            });
        }
    }

    @Override
    public void onDataReceived(String mac, byte[] data, BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onRssiRead(String mac, int value, BluetoothDevice bluetoothDevice) {

    }
}
