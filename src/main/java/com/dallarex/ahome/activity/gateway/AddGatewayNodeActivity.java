/*
 * Lets the user pick a nearby BLE device and attach it to a smart gateway as a child node. Once
 * BluetoothLeService binds, a six-second scan lists advertisers that match a byte signature and
 * are not already among the gateway's nodes. Tapping one connects over GATT and shows a connecting
 * dialog, then a password dialog. The password is sent as a bind command tagged with
 * deviceVersion. On an accepted status packet, the phone unbinds itself and asks the gateway
 * through WifiSocketService to add the node. The gateway's AddSonBle reply shows a success dialog
 * that closes the screen.
 */
package com.dallarex.ahome.activity.gateway;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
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
import com.dallarex.ahome.activity.main.BaseActivity;
import com.dallarex.ahome.adapter.device.ScanAdapter;
import com.dallarex.ahome.service.BluetoothLeService;
import com.dallarex.ahome.service.WifiSocketService;
import com.dallarex.ahome.util.Logger;
import com.dallarex.iosdialog.progress.LoadingDialog;
import com.dallarex.swdevice.ble2.BleDevice;
import com.dallarex.swdevice.ble2.CommandBuilder;

import java.util.ArrayList;

/**
 * 添加子设备到智能网关
 */

public class AddGatewayNodeActivity extends BaseActivity implements View.OnClickListener, BluetoothLeService.GattListener,
        BluetoothLeService.AdvertisementListener, WifiSocketService.ResultCallback {
    /**
     * Tapping it starts a scan. It rotates during a scan and again after each dialog closes, and
     * it is unclickable for the six seconds a scan runs.
     */
    private ImageView scanButton;
    private ListView deviceList;

    private ScanAdapter deviceAdapter;

    /**
     * Result tapped in the list. The password dialog, the bind and unbind commands and the
     * back-key abort all act on its address.
     */
    private BleDevice selectedDevice;

    /**
     * Shown from the tap until onConnected, onDisconnected or the back key cancels it.
     */
    private Dialog connectingDialog;

    private Dialog passwordDialog;

    private Animation rotateAnimation;

    /**
     * Null until the asynchronous bind completes after onCreate, which is why the lifecycle
     * methods check it for null.
     */
    private BluetoothLeService bleService;

    private WifiSocketService wifiService;

    private LocationManager locationManager;

    /**
     * Target gateway from the launching intent; onResult ignores replies from any other gateway.
     */
    private String gatewayMac;

    /**
     * MACs already attached to the gateway, compared with scanned addresses stripped of colons so
     * those nodes are not offered again.
     */
    private ArrayList<String> nodeMacList;

    /**
     * Holds the delayed stop-scan task; onDestroy clears it.
     */
    private Handler handler = new Handler();

    /**
     * Placeholder version used in commands until the device sends a packet starting with 0x0A
     * whose bytes 1..15 split into exactly three parts on "_". The third part then replaces it.
     */
    private String deviceVersion = "new";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_gateway_node);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        initTitleBar(getString(R.string.activity_title_add_node));
        initViews();
        // Runs after initViews because the item listener set here is attached to deviceList.
        initServices();
        initAnimation();
    }

    /**
     * Launch helper. nodeMacList is read back in initServices as a string list and used to hide
     * those nodes from scan results.
     */
    public static void start(Context context, String gatewayMac, ArrayList nodeMacList) {
        Intent intent = new Intent(context, AddGatewayNodeActivity.class);
        intent.putExtra("gatewayMac", gatewayMac);
        intent.putExtra("nodeMacList", nodeMacList);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume can run before the service binds; in that case onServiceConnected registers the
        // listeners instead.
        if (bleService != null) {
            bleService.setGattListener(this);
            bleService.setAdvertisementListener(this);
        }
        if (wifiService != null) {
            wifiService.setCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the scan and detaching the listeners here means advertisements, GATT events and
        // gateway replies that arrive while paused are dropped.
        if (bleService != null) {
            bleService.stopScan();
            bleService.setGattListener(null);
            bleService.setAdvertisementListener(null);
        }
        if (wifiService != null) {
            wifiService.setCallback(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding both services and removing pending handler tasks keeps the delayed stopScan
        // from running after the screen is gone.
        rotateAnimation.cancel();
        unbindService(bleServiceConnection);
        unbindService(wifiServiceConnection);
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

    private void initServices() {
        bindService(new Intent(this, BluetoothLeService.class), bleServiceConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, WifiSocketService.class), wifiServiceConnection, Context.BIND_AUTO_CREATE);
        gatewayMac = getIntent().getStringExtra("gatewayMac");
        nodeMacList = getIntent().getStringArrayListExtra("nodeMacList");
        deviceAdapter = new ScanAdapter(this);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops the spinner while connecting; the dismiss listener restarts it however the
                // connecting dialog closes.
                scanButton.clearAnimation();
                selectedDevice = deviceAdapter.getResult(position);
                // The outcome arrives in onConnected or onDisconnected, and both close this
                // dialog.
                bleService.connect(selectedDevice.address);
                connectingDialog = LoadingDialog.createAndShow(activity, getString(R.string.connecting), true, dialogKeyListener);
                connectingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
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
        // Linear interpolation keeps the rotation at a constant speed.
        rotateAnimation.setFillBefore(true);
    }

    private void sendBindPassword(String pass, String address) {
        String clientMac = bleService.getPhoneAddress();
        // A phone address is used only if it is exactly 12 characters long; otherwise no bind
        // command is written and the user gets no message.
        if (!TextUtils.isEmpty(clientMac) && clientMac.length() == 12) {
            byte[] cmdBytes = CommandBuilder.buildBindCommand(deviceVersion, pass, clientMac);
            bleService.writeData(cmdBytes, address);
        }
    }

    private void sendUnbind(String gattAddress) {
        String phoneMac = bleService.getPhoneAddress();
        // Uses the same deviceVersion and phone address as the bind, written to the GATT address
        // that reported success.
        byte[] commands = CommandBuilder.buildUnbindCommand(deviceVersion, phoneMac);
        bleService.writeData(commands, gattAddress);
    }

    @SuppressLint("InflateParams")
    private void showPasswordDialog() {
        // The spinner stays stopped while the prompt is up and is restarted by the dismiss
        // listener below.
        scanButton.clearAnimation();
        View passwordView = LayoutInflater.from(activity).inflate(R.layout.dialog_verifypass, null);
        final EditText passwordInput = (EditText) passwordView.findViewById(R.id.editName);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(passwordView);
        builder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String password = passwordInput.getText().toString();
                // An empty password sends no bind command. The user is told to enter one,
                // sendSecondaryCommand is written to the same device, and nothing here
                // disconnects.
                if (!TextUtils.isEmpty(password)) {
                    sendBindPassword(password, selectedDevice.address);
                } else {
                    showToast(getString(R.string.dialog_bind_pass));
                    bleService.sendSecondaryCommand(selectedDevice.address, deviceVersion);
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel drops the GATT connection to the selected device instead of binding.
                bleService.disconnectGatt(selectedDevice.address);
            }
        });
        passwordDialog = builder.create();
        // Taps outside are ignored; only the buttons or the back key close it.
        passwordDialog.setCanceledOnTouchOutside(false);
        passwordDialog.show();
        // Registering after show still works because the dismissal comes later. The spinner
        // resumes when the dialog closes by any route.
        passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                scanButton.startAnimation(rotateAnimation);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only scanButton and the back image register this listener, so any other view here means
        // back.
        if (view == scanButton) {
            // From API 23, BLE scans return no results while location is off, so the scan waits
            // for a provider to be enabled. The automatic scan at bind time skips this check.
            if (Build.VERSION.SDK_INT >= 23) {
                if (!isLocationEnabled()) {
                    showLocationDialog();
                } else {
                    startScan();
                }
            } else {
                startScan();
            }
        } else {
            finish();
        }
    }

    private void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_msg_location)
                .setCancelable(false)
                .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Request code 1 is matched in onActivityResult, which checks location
                        // again and scans.
                        startActivityForResult(callGPSSettingIntent, 1);
                    }
                });
        builder.show();
    }

    private void startScan() {
        if (bleService != null && bleService.isBluetoothEnabled()) {
            if (bleService != null) {
                scanButton.startAnimation(rotateAnimation);
                // Blocks re-tapping so that scans don't overlap; the delayed task below makes it
                // clickable again.
                scanButton.setClickable(false);
                // Each scan starts from an empty list.
                deviceAdapter.clearResults();
                bleService.startScan();
                // The scan always ends 6000 ms later; onPause may stop it sooner.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scanButton.setClickable(true);
                        bleService.stopScan();
                    }
                }, 6000L);
            }
        } else {
            showToast(getString(R.string.toast_tip_open_ble));
        }
    }

    @Override
    public void onAdvertisement(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        // Keeps only advertisements whose bytes 7 and 8 are 0x12 and 0xFF. The cast is needed
        // because Java bytes are signed, so 0xFF compares as -1.
        if (scanRecord[7] == 0x12 && scanRecord[8] == (byte) 0xFF) {
            // The adapter is changed only on the UI thread, so each match is handed over with
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scanned addresses contain colons, so they are stripped before the lookup;
                    // for example, 12:34:56:78:9A:BC is checked as 123456789ABC.
                    if (!nodeMacList.contains(device.getAddress().replace(":", ""))) {
                        BleDevice bleDevice = new BleDevice(device, rssi, scanRecord);
                        deviceAdapter.addResult(bleDevice);
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onConnected(String gattAddress, BluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling fires the connecting dialog's dismiss listener, then the password
                // prompt opens for the bind step.
                if (connectingDialog != null && connectingDialog.isShowing()) {
                    connectingDialog.cancel();
                }
                showPasswordDialog();
            }
        });
    }

    @Override
    public void onDisconnected(String gattAddress, BluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes whichever dialog is showing, so no prompt stays open for a device that is
                // gone.
                if (connectingDialog != null && connectingDialog.isShowing()) {
                    connectingDialog.cancel();
                }
                if (passwordDialog != null && passwordDialog.isShowing()) {
                    passwordDialog.cancel();
                }
                showToast(getString(R.string.disconnect));
            }
        });
    }

    @Override
    public void onRssiRead(String gattAddress, int rssi, BluetoothDevice device) {

    }

    /**
     * Registers the node with the gateway over Wi-Fi using its colon-free MAC; the gateway's reply
     * comes back through onResult as AddSonBle.
     */
    private void onNodeBound(String address) {
        wifiService.addSonDevice(gatewayMac, address.replace(":", ""));
        Logger.log(gatewayMac + address);
    }

    @Override
    public void onDataReceived(String gattAddress, final byte[] data, BluetoothDevice device) {
        // Bytes 1..15 are read only when the packet has at least 20 bytes. split drops trailing
        // empty strings, so when there are three parts the third is never empty and deviceVersion
        // stays non-empty.
        if (data.length <= 0)
            return;
        // Example: if bytes 1..15 read ABCD_EFGHI_JKLM, split gives three parts and deviceVersion
        // becomes JKLM. Any other number of parts keeps the previous value.
        if (data.length >= 20 && data[0] == 0x0A) {
            byte[] serialBytes = new byte[15];
            System.arraycopy(data, 1, serialBytes, 0, serialBytes.length);
            String serial = new String(serialBytes);
            String[] parts = serial.split("_");
            if (parts.length == 3) {
                deviceVersion = parts[2];
            }
        }
        // A status packet starting with 0x2A: byte 1 of 0x01 means accepted, 0x02 means wrong
        // password, 0x03 means bind limit reached. Only the accepted case continues, by unbinding
        // this phone and then registering the node with the gateway.
        if (!TextUtils.isEmpty(deviceVersion) && data[0] == 0x2A) {
            if (data[1] == 0x01) {
                // The unbind is written first, then the gateway request. Unlike the error
                // branches, neither step is posted to the UI thread.
                sendUnbind(gattAddress);
                onNodeBound(gattAddress);
            } else if (data[1] == 0x02) {
                // Toasts are shown on the UI thread, hence the hand-off for both failure codes.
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

    /**
     * Releasing the back key on the connecting dialog aborts the connection attempt. Returning
     * false still lets the dialog handle the key itself.
     */
    private DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Acts only when back is released, so a single press aborts once rather than on both
            // down and up.
            if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) return false;
            if (connectingDialog != null && connectingDialog.isShowing()) {
                connectingDialog.cancel();
            }
            // Drops the pending GATT connection to the device tapped in the list.
            bleService.disconnectGatt(selectedDevice.address);
            return false;
        }
    };

    private ServiceConnection wifiServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The callback is set here as well because onResume may already have run while no
            // service was bound.
            WifiSocketService.LocalBinder binder = (WifiSocketService.LocalBinder) service;
            wifiService = binder.getService();
            wifiService.setCallback(AddGatewayNodeActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private ServiceConnection bleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Binding finishes after onCreate, so the listeners are set here and the first scan
            // starts as soon as the service is available.
            BluetoothLeService.LocalBinder binder = (BluetoothLeService.LocalBinder) service;
            bleService = binder.getService();
            bleService.setGattListener(AddGatewayNodeActivity.this);
            bleService.setAdvertisementListener(AddGatewayNodeActivity.this);
            bleService.setReconnectEnabled(false);
            startScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Detaches the listeners when the service connection is lost; the bleService reference
            // itself is kept.
            if (bleService != null) {
                bleService.setAdvertisementListener(null);
                bleService.setGattListener(null);
            }
        }
    };

    private boolean isLocationEnabled() {
        // Location counts as on if either the network or the GPS provider is enabled.
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (network_enabled || gps_enabled) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 from showLocationDialog is handled. The settings screen's result
        // code is ignored and the providers are checked again directly.
        if (requestCode == 1) {
            //判断GPS是否正常启动
            if (!isLocationEnabled()) {
                showToast(getString(R.string.toast_no_location));
            } else {
                startScan();
            }
        }
    }

    @Override
    public void onResult(String gt_mac, String[] values) {
        // values[3] holds the reply's command name. Only AddSonBle from this gateway shows
        // success; other replies are ignored.
        if (gatewayMac.equals(gt_mac)) {
            if ("AddSonBle".equals(values[3])) {
                showAddSuccessDialog();
            }
        }
    }

    private void showAddSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.dialog_msg_add_son_success));
        builder.setPositiveButton(getResources().getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing returns to the previous screen. If that is GatewayListActivity, it
                // searches the gateway again as soon as it resumes.
                finish();
            }
        });
        builder.show();
    }
}
