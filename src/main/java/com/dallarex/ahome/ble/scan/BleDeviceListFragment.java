/*
 * Lists the saved Bluetooth LE devices from app.devices and lets the user scan, connect, open the
 * control screen, delete or disconnect them. onCreate starts and binds BluetoothLeService, and the
 * connection registers this fragment as its GATT and advertisement listener. The service's
 * callbacks then drive the screen. onDataReceived decides whether a tapped device opens the
 * control screen or shows a rebind tip. onAdvertisement refreshes switch states, and RSSI readings
 * feed an orientation gesture that toggles the strongest connected device. Voice results come back
 * through onActivityResult and are matched against switch and device names to send toggle
 * commands. The shared mutable state is selectedDevice, connectingDialog, recognizedCount and
 * voiceText.
 */
package com.dallarex.ahome.ble.scan;

import android.Manifest;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;

import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.ble.BleBindActivity;
import com.dallarex.ahome.activity.ble.BleControlActivity;
import com.dallarex.ahome.adapter.device.DeviceListAdapter;
import com.dallarex.ahome.database.DeviceStore;
import com.dallarex.ahome.service.BluetoothLeService;
import com.dallarex.ahome.util.StringUtils;
import com.dallarex.iosdialog.progress.LoadingDialog;
import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.ble2.BleDevice;
import com.dallarex.swdevice.ble2.DeviceInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * Description：设备列表Fragment
 */
public class BleDeviceListFragment extends AddDeviceBaseFragment implements
        DeviceListAdapter.DeviceClickListener,
        BluetoothLeService.GattListener,
        BluetoothLeService.AdvertisementListener {

    /**
     * Device the user tapped to connect to. GATT callbacks compare its getName() with the address
     * they report. It is cleared on pause, by the dialog key listener, on its disconnect and once
     * its control screen opens.
     */
    private DeviceInfo selectedDevice;

    /**
     * Gesture state for the orientation listener. Index 0 is set on reaching landscape and cleared
     * after a toggle attempt. Index 1 is set in portrait and cleared once RSSI reads are
     * requested. It exists only after orientation control was first enabled.
     */
    private boolean[] rotationFlags;
    /**
     * RSSI readings collected by onRssiRead, kept sorted strongest first so the gesture can take
     * element 0; it is emptied after each toggle attempt.
     */
    private ArrayList<BleDevice> scanResults;
    /**
     * Created together with rotationFlags and scanResults in refreshOrientationListener; null
     * until then.
     */
    private Comparator<BleDevice> signalComparator = null;
    protected DeviceListAdapter adapter;

    /**
     * Null until onServiceConnected runs, which is why most paths check it first.
     */
    private BluetoothLeService bleService;
    private Dialog connectingDialog;
    private LocationManager locationManager;

    /**
     * Carries the delayed scan-stop runnable, so removing its callbacks also cancels a pending
     * stop.
     */
    private Handler handler = new Handler();

    // 蓝牙连接状态回调绑定
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only works because the service is bound in the same process and returns its
            // LocalBinder.
            bleService = ((BluetoothLeService.LocalBinder) service).getService();
            bleService.setGattListener(BleDeviceListFragment.this);
            bleService.setAdvertisementListener(BleDeviceListFragment.this);
            bleService.setReconnectEnabled(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The field keeps the old service reference; only the listeners are detached.
            if (bleService != null) {
                bleService.setGattListener(null);
                bleService.setAdvertisementListener(null);
            }
        }
    };

    private OrientationEventListener orientationListener;

    /**
     * Attached to the connecting dialog. Any key event, including back, cancels the dialog and
     * closes the GATT of the pending device. Returning false lets the dialog still process the key
     * itself.
     */
    private DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if ((connectingDialog != null) && connectingDialog.isShowing()) {
                connectingDialog.cancel();
            }
            if (selectedDevice != null) {
                // getName() is the key used in app.devices and the value the service's address
                // callbacks are compared against.
                bleService.closeGatt(selectedDevice.getName());
            }
            selectedDevice = null;
            return false;
        }
    };

    /**
     * Number of toggle commands sent for the current voice result; zero at the end means a
     * recognition-failure toast, and it is reset after every final result.
     */
    private int recognizedCount = 0;
    /**
     * Last partial voice text, kept between onActivityResult calls so the final call can match it.
     */
    private String voiceText = "";

    /**
     * 动态创建当前类的实例对象
     * @return 当前类的实例
     */
    public static BleDeviceListFragment newInstance() {
        return new BleDeviceListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting the service before binding keeps it running after unbindService in onDestroy,
        // so connections survive this screen.
        Intent gattServiceIntent = new Intent(deviceSaveActivity, BluetoothLeService.class);
        deviceSaveActivity.startService(gattServiceIntent);
        deviceSaveActivity.bindService(gattServiceIntent, serviceConnection, Service.BIND_AUTO_CREATE);
        locationManager = (LocationManager) deviceSaveActivity.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the adapter from app.devices on every resume so devices added or removed by
        // other screens show up.
        updateEmptyView();
        refreshOrientationListener();
        // On the first resume the binding has usually not arrived yet; onServiceConnected applies
        // the same three settings then.
        if (bleService != null) {
            bleService.setReconnectEnabled(true);
            bleService.setGattListener(this);
            bleService.setAdvertisementListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (orientationListener != null) {
            orientationListener.disable();
        }
        // Stops the spinning scan button while paused; the delayed stop runnable still re-enables
        // it later.
        scanButton.clearAnimation();
        selectedDevice = null;
    }

    @Override
    public void onDestroy() {
        // The adapter and the service are null when the fragment is destroyed before its view was
        // built or the service connection arrived.
        if (adapter != null) {
            adapter.clearDevices();
            adapter.setOnItemClickListener(null);
        }
        // Must run before unbinding so no delayed runnable touches the adapter or views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        if (bleService != null) {
            // the scan button's stop was among the messages just dropped
            bleService.stopScan();
            bleService.setGattListener(null);
            bleService.setAdvertisementListener(null);
        }
        // The connection object is nulled right after, so it cannot be bound again by this
        // instance.
        deviceSaveActivity.unbindService(serviceConnection);
        serviceConnection = null;
        dialogKeyListener = null;
        super.onDestroy();
    }

    @Override
    protected void setupList() {
        // Runs before onResume's updateEmptyView, which relies on adapter being non-null.
        adapter = new DeviceListAdapter(deviceSaveActivity);
        saveRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    private void createOrientationListener() {
        // Orientation arrives in degrees, 0 to 359. The portrait bands are within 8 degrees of 0
        // or 180, and the landscape bands are strictly between 83 and 98 or 263 and 278. Angles
        // between the bands change nothing. Trace with fresh flags: landscape only sets flag 0,
        // since flag 1 starts false. Portrait finds no readings and sets flag 1. Landscape again
        // requests RSSI from every connected device. The next portrait toggles the strongest
        // device and clears the readings.
        orientationListener = new OrientationEventListener(context,
                SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }
                if (((orientation > 352) || (orientation < 8)) || ((orientation > 172) && (orientation < 188))) {
                    if (rotationFlags[0] && (scanResults.size() > 0)) {
                        // Element 0 is the strongest reading because scanResults is sorted by
                        // descending RSSI; its address is the app.devices key.
                        DeviceInfo deviceInfo = app.devices.get(scanResults.get(0).address);
                        if ((deviceInfo != null) && deviceInfo.connected) {
                            // The command flips switch 0's stored state; only the switch id
                            // differs, 0x01 when the device is not enabled and 0x00 when it is.
                            if (!deviceInfo.isEnabled()) {
                                if (deviceInfo.getSwitches().get(0).realmGet$switchState()) {
                                    bleService.sendToggleCommand(false, (byte) 0x01, deviceInfo);
                                } else {
                                    bleService.sendToggleCommand(true, (byte) 0x01, deviceInfo);
                                }
                            } else {
                                if (deviceInfo.getSwitches().get(0).realmGet$switchState()) {
                                    bleService.sendToggleCommand(false, (byte) 0x00, deviceInfo);
                                } else {
                                    bleService.sendToggleCommand(true, (byte) 0x00, deviceInfo);
                                }
                            }
                        }
                        // Cleared even when no command was sent, so readings never carry over to
                        // the next gesture.
                        scanResults.clear();
                        rotationFlags[0] = false;
                    }
                    rotationFlags[1] = true;
                } else if (((orientation > 83) && (orientation < 98)) || ((orientation > 263) && (orientation < 278))) {
                    rotationFlags[0] = true;
                    if (rotationFlags[1]) {
                        rotationFlags[1] = false;
                        // Results come back asynchronously through onRssiRead, which fills
                        // scanResults before the next portrait turn.
                        for (DeviceInfo device : app.devices.values()) {
                            if (device.connected) {
                                bleService.readRssi(device.getName());
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Disables and animates the scan button while the service scans. 4000 ms later the posted
     * runnable stops the scan and restores the button. The toast is shown even when the service is
     * not yet bound and no scan starts.
     */
    private void startScan() {
        if (bleService != null) {
            scanButton.setClickable(false);
            scanButton.startAnimation(animationSet);
            bleService.startScan();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanButton.setClickable(true);
                    scanButton.clearAnimation();
                    if (bleService != null) {
                        bleService.stopScan();
                    }
                    // Advertisement callbacks update DeviceInfo objects in place without
                    // notifying, so the list is redrawn once after the scan.
                    adapter.notifyDataSetChanged();
                }
            }, 4000);
        }
        showToast(getString(R.string.txt_searching));
    }

    /**
     * The gesture state and listener are built once, the first time app.orientationEnabled is seen
     * true, and kept afterwards. Later calls only enable or disable the listener to match the
     * setting.
     */
    private void refreshOrientationListener() {
        if (app.orientationEnabled && orientationListener == null) {
            rotationFlags = new boolean[2];
            signalComparator = new Comparator<BleDevice>() {
                @Override
                public int compare(BleDevice lhs, BleDevice rhs) {
                    return compareBySignal(lhs, rhs);
                }

                public int compareBySignal(BleDevice lhs, BleDevice rhs) {
                    // Descending order: lhs -80 and rhs -50 give 30, so rhs sorts before lhs.
                    return rhs.rssi - lhs.rssi;
                }
            };
            scanResults = new ArrayList<>();
            createOrientationListener();
        }
        if (orientationListener != null) {
            if (app.orientationEnabled) {
                // Devices without an orientation sensor leave the listener disabled.
                if (orientationListener.canDetectOrientation()) {
                    orientationListener.enable();
                }
            } else {
                orientationListener.disable();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While hidden: the scan and reconnects stop, the pending stop runnable is dropped, and
        // the button is restored here because that runnable will no longer do it.
        if (hidden) {
            if (scanButton != null) {
                scanButton.clearAnimation();
                scanButton.setClickable(true);
            }
            if (bleService != null) {
                bleService.setReconnectEnabled(false);
                bleService.stopScan();
            }
            handler.removeCallbacksAndMessages(null);
            if (orientationListener != null) {
                orientationListener.disable();
            }
        } else {
            if (bleService != null) {
                bleService.setReconnectEnabled(true);
            }
            // Picks up a change to app.orientationEnabled made while the fragment was hidden.
            refreshOrientationListener();
        }
    }

    private void updateEmptyView() {
        // Called from onResume and notifyRebind; assumes setupList already created the adapter.
        Collection<DeviceInfo> infos = app.devices.values();
        adapter.setDevices(infos);
        if (adapter.getItemCount() == 0) {
            addTipText.setVisibility(View.VISIBLE);
        } else {
            addTipText.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadData() {
    }

    /**
     * 扫描
     */
    @Override
    public void onClick(View v) {
        // Scanning needs Bluetooth on, and on Android 6.0 and later also an enabled location
        // provider, otherwise the dialog is shown instead. After returning from settings the user
        // must tap scan again.
        if (v == scanButton) {
            if ((bleService != null) && bleService.isBluetoothEnabled()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!isLocationEnabled()) {
                        showLocationDialog();
                    } else {
                        startScan();
                    }
                } else {
                    startScan();
                }
            } else {
                showToast(getString(R.string.toast_tip_open_ble));
            }
        } else if (v == bindButton) {
            startActivity(new Intent(deviceSaveActivity, BleBindActivity.class));
        } else if (v == voiceButton) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Permission check
                if (ActivityCompat.checkSelfPermission(deviceSaveActivity, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    // When the permission is missing, this click only asks for it; recognition is
                    // not started.
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                } else {
                    deviceSaveActivity.startVoiceRecognition(true);
                }
            } else {
                deviceSaveActivity.startVoiceRecognition(true);
            }
        }
    }

    /**
     * Not cancelable and only has a positive button, so the user can leave it only by going to the
     * location settings screen.
     */
    private void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(deviceSaveActivity);
        builder.setMessage(R.string.dialog_msg_location);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(myIntent);
            }
        });
        builder.show();
    }

    /**
     * Event of Item
     */
    @Override
    public void onItemClick(int position) {
        // The field is set for every tap. A connected device opens its control screen directly. A
        // device whose type equals the 0x81 byte only gets a tip. Any other device gets a
        // connecting dialog and a connect request, and the outcome arrives through onDataReceived
        // or onDisconnected.
        selectedDevice = adapter.devices.get(position);
        if (selectedDevice.connected) {
            Intent intent = new Intent(deviceSaveActivity, BleControlActivity.class);
            intent.putExtra("deviceMac", selectedDevice.getName());
            startActivity(intent);
        } else if (selectedDevice.type == (byte) 0x81) {
            showToast(getString(R.string.txt_not_scan_tip));
        } else {
            connectingDialog = LoadingDialog.createAndShow(deviceSaveActivity, getString(R.string.connecting),
                    true, dialogKeyListener);
            bleService.connect(selectedDevice.getName());
        }
    }

    /**
     * The position is captured at long-click time and used unchanged when the user confirms; the
     * tip text returns when the map becomes empty.
     */
    private void confirmDeleteDevice(final DeviceInfo device, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.dialog_delete_device));
        builder.setPositiveButton(getResources().getString(R.string.dialog_btn_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        app.devices.remove(device.getName());
                        DeviceStore.removeDevice(device);
                        adapter.removeDevice(position);
                        if (app.devices.size() <= 0) {
                            addTipText.setVisibility(View.VISIBLE);
                        }
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), null);
        builder.show();
    }

    /**
     * connected is read when the user confirms, not when the dialog opened; the device is hidden
     * in either case.
     */
    private void confirmDisconnect(final DeviceInfo device) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.dialog_disconnect_device));
        builder.setPositiveButton(getResources().getString(R.string.submit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (device.connected) {
                            bleService.disconnectGatt(device.getName());
                        }
                        device.setVisible(false);
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), null);
        builder.show();
    }

    @Override
    public void onItemLongClick(int position) {
        // A local variable shadows the field, so a long click never changes the pending connection
        // target.
        DeviceInfo selectedDevice = adapter.devices.get(position);
        if (selectedDevice.connected) {
            confirmDisconnect(selectedDevice);
        } else {
            confirmDeleteDevice(selectedDevice, position);
        }
    }

    @Override
    public void onConnected(String address, BluetoothDevice device) {

    }

    /**
     * 设备断开连接id地址是否有效,之后设置断开提示语气
     * @param address 设备id地址
     * @param device 设备
     */
    @Override
    public void onDisconnected(String address, BluetoothDevice device) {
        // Callbacks for addresses not in app.devices are ignored. While the connecting dialog
        // shows, only the pending device's disconnect cancels it and shows the toast; others are
        // ignored. Without the dialog the list is just redrawn. UI work is posted with
        // runOnUiThread.
        if (app.devices.get(address) != null) {
            if ((connectingDialog != null) && connectingDialog.isShowing()) {
                if ((selectedDevice != null) && address.equals(selectedDevice.getName())) {
                    deviceSaveActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            connectingDialog.cancel();
                            showToast(getString(R.string.disconnect));
                        }
                    });
                    selectedDevice = null;
                }
            } else {
                deviceSaveActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void onRssiRead(String address, int rssi, BluetoothDevice device) {
        // Every reading is appended, so one device read twice appears twice; the list only shrinks
        // when the orientation gesture clears it.
        BleDevice bleDevice = new BleDevice(device, rssi, null);
        scanResults.add(bleDevice);
        Collections.sort(scanResults, signalComparator);
    }

    @Override
    public void onDataReceived(String address, byte[] values, BluetoothDevice device) {
        // Two reply formats, chosen by whether the stored device has a version. An unversioned
        // device answers with a single first byte of 0x41 or 0x42. A versioned one answers 0x2B
        // followed by a status byte. For a versioned device, [0x2B, 0x01] opens control, [0x2B,
        // 0x00] shows the rebind tip, and [0x2B] alone is ignored.
        DeviceInfo deviceInfo = app.devices.get(address);
        if ((deviceInfo != null) && (values != null) && (values.length > 0)) {
            // device bind
            if (TextUtils.isEmpty(deviceInfo.getVersion())) {
                // success
                if (values[0] == 0x41) {
                    // The field is passed in and then cleared, so a later packet from the same
                    // device only refreshes the list.
                    openControlOrRefresh(selectedDevice, address);
                    selectedDevice = null;
                }
                // failure
                if (values[0] == 0x42) {
                    notifyRebind();
                }
            } else {
                // success
                if ((values[0] == 0x2B) && (values.length > 1)) {
                    if (values[1] == 0x01) {
                        openControlOrRefresh(selectedDevice, address);
                        selectedDevice = null;
                    } else {
                        notifyRebind();
                    }
                }
            }
        }
    }

    /**
     * Reloads the list from app.devices on the UI thread before showing the tip.
     */
    private void notifyRebind() {
        deviceSaveActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateEmptyView();
                showToast(getString(R.string.toast_rebind_device));
            }
        });
    }

    /**
     * The parameter shadows the field. A reply from any device other than the pending one only
     * redraws the list. Only the pending device's reply dismisses the dialog and opens its control
     * screen.
     */
    private void openControlOrRefresh(DeviceInfo selectedDevice, String address) {
        if ((selectedDevice == null) || !address.equals(selectedDevice.getName())) {
            deviceSaveActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
            return;
        }
        if ((connectingDialog != null) && connectingDialog.isShowing()) {
            connectingDialog.cancel();
        }
        Intent intent = new Intent(deviceSaveActivity, BleControlActivity.class);
        intent.putExtra("deviceMac", address);
        startActivity(intent);
    }

    @Override
    public void onAdvertisement(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Looked up by the Bluetooth MAC address. The advertised name goes into setAddress and the
        // RSSI into type, so both change with every advertisement.
        DeviceInfo deviceInfo = app.devices.get(device.getAddress());
        if (deviceInfo != null) {
            deviceInfo.type = rssi;
            deviceInfo.setAddress(device.getName());
            // a versioned device's record has two more bytes before them, as BleBindActivity reads it
            int at = TextUtils.isEmpty(deviceInfo.getVersion()) ? 12 : 14;
            // Example for an unversioned device with three switches. On/off states come from bytes
            // 12, 13 and 14, and modes from 15, 16 and 17. A 14-byte record updates the states of
            // switches 0 and 1 only.
            for (int i = 0; i < deviceInfo.getSwitches().size(); i++) {
                SwitchModel deviceSwitch = deviceInfo.getSwitches().get(i);
                if ((deviceSwitch != null) && (scanRecord != null)) {
                    // Switch i's on/off state comes from record byte at + i and its mode from byte
                    // at + 3 + i. A switch whose byte is past the end keeps its previous value.
                    if (scanRecord.length > at + i) {
                        deviceSwitch.realmSet$switchState(scanRecord[at + i] == 0x01);
                    }
                    if (scanRecord.length > at + 3 + i) {
                        deviceSwitch.realmSet$switchModel(scanRecord[at + 3 + i] == 0x01);
                    }
                }
            }
        }
    }

    /************************************
     * 解析语音控制蓝牙设备的结果
     ***********************************/
    private void handleVoiceResult(String result, boolean isLast) {
        // Only a final result is matched, using the text stored by the last partial result. Checks
        // per switch run in order: custom_on1, custom_on2, custom_off1, custom_off2, then the
        // switch name, each compared as its pinyin encoding. A switch match ends the whole search.
        // A device-name match does not, so several devices can be toggled by one phrase.
        if (!TextUtils.isEmpty(result) && isLast) {
            // a matched switch ends the search over all devices
            deviceLoop:
            for (DeviceInfo device : app.devices.values()) {
                if (device.connected) {
                    for (SwitchModel model : device.getSwitches()) {
                        if (result.contains(StringUtils.encodePinyin(model.realmGet$custom_on1()))) {
                            bleService.sendToggleCommand(true, (byte) model.realmGet$switch_id(), device);
                            recognizedCount++;
                            break deviceLoop;
                        } else if (result.contains(StringUtils.encodePinyin(model.realmGet$custom_on2()))) {
                            bleService.sendToggleCommand(true, (byte) model.realmGet$switch_id(), device);
                            recognizedCount++;
                            break deviceLoop;
                        } else if (result.contains(StringUtils.encodePinyin(model.realmGet$custom_off1()))) {
                            bleService.sendToggleCommand(false, (byte) model.realmGet$switch_id(), device);
                            recognizedCount++;
                            break deviceLoop;
                        } else if (result.contains(StringUtils.encodePinyin(model.realmGet$custom_off2()))) {
                            bleService.sendToggleCommand(false, (byte) model.realmGet$switch_id(), device);
                            recognizedCount++;
                            break deviceLoop;
                        } else if (result.contains(StringUtils.encodePinyin(model.realmGet$switchName()))) {
                            // split takes the encoded name as a regular expression, and only the
                            // text before the first occurrence is searched for the markers. Text
                            // that starts with the name gives an empty first piece. Text equal to
                            // the name gives an empty array, because split drops trailing empty
                            // strings. In both cases nothing is sent.
                            String[] strings = result.split(StringUtils.encodePinyin(model.realmGet$switchName()));
                            if (strings.length > 0) {
                                if (strings[0].contains("@KAI")) {
                                    bleService.sendToggleCommand(true, (byte) model.realmGet$switch_id(), device);
                                    recognizedCount++;
                                    break deviceLoop;
                                } else if (strings[0].contains("@GUAN")) {
                                    bleService.sendToggleCommand(false, (byte) model.realmGet$switch_id(), device);
                                    recognizedCount++;
                                }
                            }
                            // The search ends on a switch-name match even when neither marker was
                            // found.
                            break deviceLoop;
                        }
                    }
                    // Device-level fallback when no switch matched. Switch id 0x00 is used for
                    // enabled devices and 0x01 otherwise, the same mapping as the orientation
                    // gesture.
                    String deviceName = StringUtils.encodePinyin(device.getAddress());
                    if (result.contains(deviceName)) {
                        String[] strings = result.split(deviceName);
                        if (strings.length > 0) {
                            if (device.isEnabled()) {
                                if (strings[0].contains("@KAI")) {
                                    bleService.sendToggleCommand(true, (byte) 0x00, device);
                                    recognizedCount++;
                                } else if (strings[0].contains("@GUAN")) {
                                    bleService.sendToggleCommand(false, (byte) 0x00, device);
                                    recognizedCount++;
                                }
                            } else {
                                if (strings[0].contains("@KAI")) {
                                    bleService.sendToggleCommand(true, (byte) 0x01, device);
                                    recognizedCount++;
                                } else if (strings[0].contains("@GUAN")) {
                                    bleService.sendToggleCommand(false, (byte) 0x01, device);
                                    recognizedCount++;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reset after every final result so the next utterance starts from zero and no stale text
        // is reused.
        if (isLast) {
            if (recognizedCount == 0) {
                showToast(getString(R.string.toast_tip_recognition_failure));
            }
            recognizedCount = 0;
            voiceText = "";
        }
    }

    /**
     * Same search order as handleVoiceResult, but names are compared through normalizeKey. The
     * on/off words may appear anywhere in the text, not just before the name. It runs on every
     * result and always resets the counter.
     */
    private void handleVoiceCommand(String result) {
        if (!TextUtils.isEmpty(result)) {
            // a matched switch ends the search over all devices
            deviceLoop:
            for (DeviceInfo device : app.devices.values()) {
                if (device.connected) {
                    for (SwitchModel model : device.getSwitches()) {
                        if (result.contains(StringUtils.normalizeKey(model.realmGet$custom_on1()))) {
                            bleService.sendToggleCommand(true, (byte) model.realmGet$switch_id(), device);
                            recognizedCount++;
                            break deviceLoop;
                        } else if (result.contains(StringUtils.normalizeKey(model.realmGet$custom_on2()))) {
                            bleService.sendToggleCommand(true, (byte) model.realmGet$switch_id(), device);
                            recognizedCount++;
                            break deviceLoop;
                        } else if (result.contains(StringUtils.normalizeKey(model.realmGet$custom_off1()))) {
                            bleService.sendToggleCommand(false, (byte) model.realmGet$switch_id(), device);
                            recognizedCount++;
                            break deviceLoop;
                        } else if (result.contains(StringUtils.normalizeKey(model.realmGet$custom_off2()))) {
                            bleService.sendToggleCommand(false, (byte) model.realmGet$switch_id(), device);
                            recognizedCount++;
                            break deviceLoop;
                        } else if (result.contains(StringUtils.normalizeKey(model.realmGet$switchName()))) {
                            // The open words are checked before the close words, so text
                            // containing both sends an on command.
                            if (result.contains(getString(R.string.ble_voice_switch_open)) ||
                                    result.contains(getString(R.string.ble_voice_switch_on)) ||
                                    result.contains(getString(R.string.ble_voice_switch_on2))) {
                                bleService.sendToggleCommand(true, (byte) model.realmGet$switch_id(), device);
                                recognizedCount++;
                            } else if (result.contains(getString(R.string.ble_voice_switch_close)) ||
                                    result.contains(getString(R.string.ble_voice_switch_off)) ||
                                    result.contains(getString(R.string.ble_voice_switch_off2))) {
                                bleService.sendToggleCommand(false, (byte) model.realmGet$switch_id(), device);
                                recognizedCount++;
                            }
                            break deviceLoop;
                        }
                    }
                    // A device-name match sends at most one command and lets the loop continue to
                    // other connected devices.
                    String deviceName = StringUtils.normalizeKey(device.getAddress());
                    if (result.contains(deviceName)) {
                        if (device.isEnabled()) {
                            if (result.contains(getString(R.string.ble_voice_switch_open)) ||
                                    result.contains(getString(R.string.ble_voice_switch_on)) ||
                                    result.contains(getString(R.string.ble_voice_switch_on2))) {
                                bleService.sendToggleCommand(true, (byte) 0x00, device);
                                recognizedCount++;
                            } else if (result.contains(getString(R.string.ble_voice_switch_close)) ||
                                    result.contains(getString(R.string.ble_voice_switch_off)) ||
                                    result.contains(getString(R.string.ble_voice_switch_off2))) {
                                bleService.sendToggleCommand(false, (byte) 0x00, device);
                                recognizedCount++;
                            }
                        } else {
                            if (result.contains(getString(R.string.ble_voice_switch_open)) ||
                                    result.contains(getString(R.string.ble_voice_switch_on)) ||
                                    result.contains(getString(R.string.ble_voice_switch_on2))) {
                                bleService.sendToggleCommand(true, (byte) 0x01, device);
                                recognizedCount++;
                            } else if (result.contains(getString(R.string.ble_voice_switch_close)) ||
                                    result.contains(getString(R.string.ble_voice_switch_off)) ||
                                    result.contains(getString(R.string.ble_voice_switch_off2))) {
                                bleService.sendToggleCommand(false, (byte) 0x01, device);
                                recognizedCount++;
                            }
                        }
                    }
                }
            }
        }
        // No final flag here: every command result produces the failure toast when nothing was
        // sent.
        if (recognizedCount == 0) {
            showToast(getString(R.string.toast_tip_recognition_failure));
        }
        recognizedCount = 0;
    }

    /**
     *  语音唤醒 回调函数
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two request and result code pairs, both owned by deviceSaveActivity. A missing isLast
        // extra counts as final. A partial result only stores its text, because handleVoiceResult
        // ignores non-final calls. The final call then matches that stored text rather than any
        // text in the final intent.
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == deviceSaveActivity.fragmentRequestCode)
                &&(resultCode == deviceSaveActivity.fragmentResultCode)) {
            boolean isLast = data.getBooleanExtra("isLast", true);
            if (!isLast) {
                voiceText = data.getStringExtra("text");
            }
            handleVoiceResult(voiceText, isLast);
        } else if ((requestCode == deviceSaveActivity.voiceRequestCode)
                &&(resultCode == deviceSaveActivity.voiceResultCode)) {
            voiceText = data.getStringExtra("text");
            handleVoiceCommand(voiceText);
        }
    }

    /**
     * Either provider is enough; this is checked only on Android 6.0 and later before scanning.
     */
    private boolean isLocationEnabled() {
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return networkEnabled || gpsEnabled;
    }
}
