/*
 * Scans for BLE advertisements, lists devices that are not yet bound, and takes the user through
 * connecting to one and binding it with a password. Binding the service leads to
 * onServiceConnected, which registers this screen as both listeners and starts the first
 * six-second scan. Tapping a row connects and shows a loading dialog. onConnected swaps that
 * dialog for the password dialog, and bindDevice writes the bind command. onDataReceived collects
 * the version and name frames and, on a success reply, calls saveDevice, which builds and stores
 * the DeviceInfo and opens BleControlActivity. deviceVersion and deviceName are shared by the
 * frame parser, the bind command and saveDevice.
 */
package com.dallarex.ahome.activity.ble;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dallarex.ahome.R;
import com.dallarex.ahome.adapter.device.ScanAdapter;
import com.dallarex.ahome.activity.main.BaseActivity;
import com.dallarex.ahome.database.DeviceStore;
import com.dallarex.ahome.service.BluetoothLeService;
import com.dallarex.ahome.util.DeviceProtocol;
import com.dallarex.ahome.util.Logger;
import com.dallarex.iosdialog.progress.LoadingDialog;
import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.ble2.BleDevice;
import com.dallarex.swdevice.ble2.CommandBuilder;
import com.dallarex.swdevice.ble2.DeviceInfo;

public class BleBindActivity extends BaseActivity implements View.OnClickListener,
        BluetoothLeService.GattListener, BluetoothLeService.AdvertisementListener {

    private ImageView scanButton;
    private ListView deviceList;
    /**
     * Runs the scan timeout. onDestroy removes every pending callback so that the timeout cannot
     * fire after the screen is gone.
     */
    private Handler handler = new Handler();
    private LocationManager locationManager;
    private Dialog connectingDialog;
    private Dialog verifyDialog;

    private BluetoothLeService bleService;
    private Animation rotateAnimation;
    private ScanAdapter adapter;
    /**
     * Filled from the 0x0B frame. It is reset on every row tap so that values from a previously
     * tried device are not carried over.
     */
    private String deviceName = "";
    /**
     * Filled from the third "_" part of the 0x0A frame. While it is empty, the older reply bytes
     * (0x33 to 0x35) are checked and setupSwitches uses no offset. Once it is set, 0x2A replies
     * are checked and the record offset is 2.
     */
    private String deviceVersion = "";
    /**
     * Set by a row tap and used by the dialogs, setupSwitches and saveDevice. saveDevice ignores
     * replies from any other address.
     */
    private BleDevice selectedDevice;

    /**
     * These arrays name the switch models and also cap each device at three of them, since the
     * loops stop at the array length.
     */
    private int[] socketNames = new int[]{
            R.string.txt_socket1,
            R.string.txt_socket2,
            R.string.txt_socket3
    };
    private int[] switchNames = new int[]{
            R.string.switch1,
            R.string.switch2,
            R.string.switch3
    };

    /**
     * Reacts only to the release of the back key. It cancels the loading dialog and drops the GATT
     * link to the selected device. It returns false, so the dialog's own back handling still runs.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
            if (i != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_UP) return false;
            if (connectingDialog != null && connectingDialog.isShowing()) {
                connectingDialog.cancel();
            }
            bleService.disconnectGatt(selectedDevice.address);
            return false;
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            bleService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            bleService.setGattListener(BleBindActivity.this);
            bleService.setAdvertisementListener(BleBindActivity.this);
            bleService.setReconnectEnabled(false);
            // The first scan is started here, because startScan only shows a toast while
            // bleService is still null.
            startScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (bleService != null) {
                bleService.setAdvertisementListener(null);
                bleService.setGattListener(null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        initTitleBar(getString(R.string.bind_title));
        initViews();
        initList();
        initAnimation();
        bindService(new Intent(this, BluetoothLeService.class), serviceConnection, BIND_AUTO_CREATE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // bindService is asynchronous, so on the first resume bleService may still be null. In
        // that case onServiceConnected registers the listeners instead. Later resumes undo what
        // onPause removed.
        if (bleService != null) {
            bleService.setGattListener(this);
            bleService.setAdvertisementListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bleService != null) {
            // Stops scanning and detaches the listeners, so no advertisements or GATT events reach
            // this screen while it is hidden.
            bleService.stopScan();
            bleService.setGattListener(null);
            bleService.setAdvertisementListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        if (rotateAnimation != null) rotateAnimation.cancel();
        // The service is unbound before the views are cleared, and the handler is emptied so the
        // pending stopScan runnable cannot touch the scan button afterwards.
        unbindService(serviceConnection);
        adapter.clearResults();
        scanButton.clearAnimation();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initViews() {
        ImageView backButton = (ImageView) findViewById(R.id.img_back);
        scanButton = (ImageView) findViewById(R.id.img_scan);
        deviceList = (ListView) findViewById(R.id.list_bind);

        backButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
    }

    private void initList() {
        adapter = new ScanAdapter(this);
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                scanButton.clearAnimation();
                selectedDevice = adapter.getResult(i);
                // the variant and name come from this device's own 0x0A/0x0B frames
                deviceVersion = "";
                deviceName = "";
                // The outcome arrives asynchronously through onConnected or onDisconnected, which
                // close this loading dialog.
                bleService.connect(selectedDevice.address);
                connectingDialog = LoadingDialog.createAndShow(BleBindActivity.this, getString(R.string.connecting), true, keyListener);
                // Any dismissal, including the cancel in onConnected, restarts the spin. This only
                // animates the icon; it does not start a new scan.
                connectingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        scanButton.startAnimation(rotateAnimation);
                    }
                });
            }
        });

    }

    private void initAnimation() {
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setFillBefore(true);
    }

    /**
     * Nothing is written, and no message is shown, unless the phone address is exactly 12
     * characters. The command is built from deviceVersion, so its format matches the reply branch
     * that onDataReceived will choose.
     */
    private void bindDevice(String password, String mac) {
        String phoneAddress = bleService.getPhoneAddress();
        Logger.log("jdoe", phoneAddress + "  bindDevice: " + deviceVersion);
        if (!TextUtils.isEmpty(phoneAddress) && phoneAddress.length() == 12) {
            byte[] sendBytes = CommandBuilder.buildBindCommand(deviceVersion, password, phoneAddress);
            bleService.writeData(sendBytes, mac);
        }
    }

    @SuppressLint("InflateParams")
    private void showVerifyDialog() {
        scanButton.clearAnimation();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_verifypass, null);
        final EditText passwordInput = (EditText) dialogView.findViewById(R.id.editName);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);

        dialogBuilder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String pass = passwordInput.getText().toString();
                // An empty password sends no bind command. It shows a toast and sends the
                // secondary command for the current version, and the connection stays open.
                if (!TextUtils.isEmpty(pass)) {
                    bindDevice(pass, selectedDevice.address);
                } else {
                    showToast(getString(R.string.dialog_bind_pass));
                    bleService.sendSecondaryCommand(selectedDevice.address, deviceVersion);
                }
            }
        });
        dialogBuilder.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling drops the link. onDisconnected then closes any dialog still open and
                // shows the disconnect toast.
                bleService.disconnectGatt(selectedDevice.address);
            }
        });
        verifyDialog = dialogBuilder.create();
        verifyDialog.setCanceledOnTouchOutside(false);
        verifyDialog.show();
        // Set after show(). It fires on every dismissal, including the cancel from onDisconnected,
        // and restarts the spin that showVerifyDialog stopped.
        verifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                scanButton.startAnimation(rotateAnimation);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the scan and back buttons use this listener, so every other view finishes the
        // screen. On API 23 and above a scan needs the location permission and at least one
        // enabled location provider.
        if (v == scanButton) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                } else {
                    if (!isLocationEnabled()) {
                        showLocationDialog();
                    } else {
                        startScan();
                    }
                }
            } else {
                startScan();
            }
        } else {
            finish();
        }
    }

    /**
     * The dialog cannot be dismissed with back. Its button opens location settings with request
     * code 3, and onActivityResult checks the providers again when the user returns.
     */
    private void showLocationDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.dialog_msg_location);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 3);
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Without a service, or with Bluetooth off, only a toast is shown. Otherwise the old results
     * are cleared and the button stays unclickable until the six-second timeout. This keeps a
     * second tap from queuing another stopScan runnable.
     */
    private void startScan() {
        if (bleService != null && bleService.isBluetoothEnabled()) {
            if (bleService != null) {
                scanButton.startAnimation(rotateAnimation);
                scanButton.setClickable(false);
                adapter.clearResults();
                bleService.startScan();
                // scanning stops after six seconds
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scanButton.setClickable(true);
                        bleService.stopScan();
                    }
                }, 6000);
            }
            return;
        }
        showToast(getString(R.string.toast_tip_open_ble));
    }

    @Override
    public void onAdvertisement(final BluetoothDevice btDevice, final int rssi, final byte[] scanRecord) {
        // The adapter is changed only on the UI thread. Addresses already present in app.devices
        // are bound devices and are left out of the list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (app.devices.get(btDevice.getAddress()) == null) {
                    BleDevice addedDevice = new BleDevice(btDevice, rssi, scanRecord);
                    adapter.addResult(addedDevice);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onConnected(String address, BluetoothDevice btDevice) {
        DeviceInfo deviceInfo = app.devices.get(address);
        // Only devices that are not yet bound get the password flow. Cancelling the loading dialog
        // fires its dismiss listener, which restarts the spin, and showVerifyDialog then clears it
        // again.
        if (deviceInfo == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (connectingDialog != null && connectingDialog.isShowing())
                        connectingDialog.cancel();
                    showVerifyDialog();
                }
            });
        }
    }

    @Override
    public void onRssiRead(String address, int rssi, BluetoothDevice btDevice) {

    }

    @Override
    public void onDisconnected(String address, BluetoothDevice btDevice) {
        DeviceInfo deviceInfo = app.devices.get(address);
        // For an unbound address, both dialogs are closed, so a failed connect or a cancelled bind
        // returns the user to the list.
        if (deviceInfo == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (connectingDialog != null && connectingDialog.isShowing()) {
                        connectingDialog.cancel();
                    }
                    if (verifyDialog != null && verifyDialog.isShowing()) {
                        verifyDialog.cancel();
                    }
                    adapter.notifyDataSetChanged();
                    showToast(getString(R.string.disconnect));
                }
            });
        }
    }

    /**
     * Guarded by the selected address and by the not-yet-bound check, so a repeated success reply
     * stores nothing a second time. The device is put into app.devices before BleControlActivity
     * starts, because that screen looks it up there by MAC and finishes if it is missing.
     */
    private void saveDevice(final String address, String advertisedName) {
        if (selectedDevice != null && address.equals(selectedDevice.address)) {
            DeviceInfo deviceInfo = app.devices.get(address);
            if (deviceInfo == null) {
                deviceInfo = DeviceProtocol.createSwitchDevice(advertisedName, address);
                deviceInfo.setVersion(deviceVersion);
                deviceInfo.setPassword(deviceName);
                app.devices.put(address, deviceInfo);
                setupSwitches(deviceInfo);
                DeviceStore.saveDevice(deviceInfo);
                connectingDialog.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getString(R.string.toast_bind_success));
                        BleControlActivity.start(BleBindActivity.this, address);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Builds one SwitchModel per switch from the selected device's advertisement record.
     * Connectable devices get the switch names and enabled=true. Others get the socket names and
     * enabled=false, which makes BleControlActivity hide its setting button.
     */
    private void setupSwitches(DeviceInfo deviceInfo) {
        int offset = 0;
        byte switchCount;
        if (selectedDevice.connectable) {
            if (!TextUtils.isEmpty(deviceInfo.getVersion())) {
                offset = 2;
            }
            deviceInfo.setEnabled(true);
            // The count byte is signed, so a negative value creates no switches. With a version
            // set, the base offset is 2 and the count is read at index 13.
            switchCount = offset + 11 < selectedDevice.scanRecord.length ? selectedDevice.scanRecord[offset + 11] : 0;
            for (int i = 0; i < switchCount && i < switchNames.length
                    && offset + 15 < selectedDevice.scanRecord.length; i++) {
                SwitchModel switchModel = new SwitchModel();
                switchModel.realmSet$deviceAddress(deviceInfo.getName());
                switchModel.realmSet$switch_id(i + 1);
                switchModel.realmSet$switchName(getString(switchNames[i]));
                switchModel.realmSet$switchState(selectedDevice.scanRecord[offset + 12] == 1);
                switchModel.realmSet$switchModel(selectedDevice.scanRecord[offset + 15] == 1);
                if (!deviceInfo.getSwitches().contains(switchModel))
                    deviceInfo.getSwitches().add(switchModel);
                // offset grows by one per switch, so each switch reads the next state and mode
                // bytes. With base 2, switch 1 reads state at 14 and mode at 17, and switch 2
                // reads state at 15 and mode at 18. The loop stops early once offset+15 reaches
                // the record length.
                offset++;
            }
        } else {
            if (!TextUtils.isEmpty(deviceInfo.getVersion())) {
                offset = 2;
            }
            switchCount = offset + 11 < selectedDevice.scanRecord.length ? selectedDevice.scanRecord[offset + 11] : 0;
            deviceInfo.setEnabled(false);
            for (int i = 0; i < switchCount && i < socketNames.length
                    && offset + 15 < selectedDevice.scanRecord.length; i++) {
                SwitchModel socketModel = new SwitchModel();
                socketModel.realmSet$deviceAddress(deviceInfo.getName());
                socketModel.realmSet$switch_id(i + 1);
                socketModel.realmSet$switchName(getString(socketNames[i]));
                socketModel.realmSet$switchState(selectedDevice.scanRecord[offset + 12] == 1);
                socketModel.realmSet$switchModel(selectedDevice.scanRecord[offset + 15] == 1);
                if (!deviceInfo.getSwitches().contains(socketModel))
                    deviceInfo.getSwitches().add(socketModel);
                offset++;
            }
        }
        deviceInfo.setLocked(false);
    }

    @Override
    public void onDataReceived(final String address, byte[] data, final BluetoothDevice btDevice) {
        // Only frames of at least 20 bytes are parsed for version and name. The reply checks below
        // still see shorter frames, and they run in the same call, so a version set here already
        // decides which branch follows.
        if (data.length > 0) {
            if (data.length >= 20) {
                if (data[0] == (byte) 0x0a) {//设备序列号
                    // Bytes 1 to 15 are read as text and split on "_". Only an exact three-part
                    // value such as "X_Y_Z" sets the version, here to "Z".
                    byte[] serialNumBytes = new byte[15];
                    System.arraycopy(data, 1, serialNumBytes, 0, serialNumBytes.length);
                    String[] split = new String(serialNumBytes).split("_");
                    if (split.length == 3) deviceVersion = split[2];
                } else if (data[0] == (byte) 0x0b) {//产品名称
                    // data[1] is a signed byte. A value above 127 becomes negative and is
                    // rejected, as is any length longer than the bytes after index 1.
                    int nameLength = data[1];
                    if (nameLength >= 0 && nameLength <= data.length - 2) {
                        byte[] deviceNameByte = new byte[nameLength];
                        System.arraycopy(data, 2, deviceNameByte, 0, deviceNameByte.length);
                        deviceName = new String(deviceNameByte);
                    }
                }
            }
            // Without a known version, the first byte alone decides: 0x33 saves the device, 0x34
            // shows the password-error toast and 0x35 shows the bind-size toast. Any other byte is
            // ignored.
            if (TextUtils.isEmpty(deviceVersion)) {
                if (data[0] == (byte) 0x33) {
                    saveDevice(address, btDevice.getName());
                } else if (data[0] == (byte) 0x34) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.toast_pwd_error));
                        }
                    });
                } else if (data[0] == (byte) 0x35) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.toast_bind_size));
                        }
                    });
                }
            } else {
                // With a known version, only 0x2A frames count, and their second byte picks the
                // same three outcomes: 0x01, 0x02 or 0x03.
                if (data[0] == (byte) 0x2a) {
                    if (data[1] == 0x01) {
                        saveDevice(address, btDevice.getName());
                    } else if (data[1] == 0x02) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(R.string.toast_pwd_error));
                            }
                        });
                    } else if (data[1] == 0x03) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(R.string.toast_bind_size));
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Either the network provider or GPS counts as location being enabled.
     */
    private boolean isLocationEnabled() {
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gpsEnabled || networkEnabled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3, from showLocationDialog, is handled. Returning with location still
        // off gives a toast and no scan.
        if (requestCode == 3) {
            if (!isLocationEnabled()) {
                showToast(getString(R.string.toast_no_location));
            } else {
                startScan();
            }
        }
    }
}
