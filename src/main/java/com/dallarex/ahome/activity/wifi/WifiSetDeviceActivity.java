/*
 * Lets the user start a firmware update on one Wi-Fi socket and shows whether it worked. onCreate
 * finds the device in app.wifiBeans using the "deviceMac" extra and binds WifiSocketService. Once
 * bound, the activity registers itself as the result callback and calls searchDevices. Tapping the
 * check-version view asks for confirmation if the device is connected, then shows a loading dialog
 * and calls startOta. onResult closes that dialog and shows a success or failure message when a
 * matching seven-field reply arrives. onResume sets the callback and onPause clears it, so results
 * reach the screen only while it is in the foreground.
 */
package com.dallarex.ahome.activity.wifi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.main.BaseActivity;
import com.dallarex.ahome.service.WifiSocketService;
import com.dallarex.iosdialog.progress.LoadingDialog;
import com.dallarex.swdevice.wifi.WifiBean;

/**
 * wifi插座-设置-固件升级<br/>
 */

public class WifiSetDeviceActivity extends BaseActivity implements View.OnClickListener, WifiSocketService.ResultCallback {
    /**
     * Device being updated, looked up from app.wifiBeans by the MAC passed in the intent.
     */
    private WifiBean wifiBean;
    /**
     * Loading dialog shown while the update runs; it is cancelled by a matching result in onResult
     * or by any key press on the dialog.
     */
    private LoadingDialog progressDialog;
    /**
     * Read from the "otaType" extra, with -1 when the extra is absent; only the value 2 has an
     * effect, in onDestroy.
     */
    private int otaType;
    /**
     * Non-null while a result message is on screen, which stops a second message dialog from
     * opening on top of it.
     */
    private AlertDialog messageDialog;
    private DialogInterface.OnKeyListener dismissKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            // Returning false lets the dialog's normal key handling, such as back, still run after
            // the cancel.
            return false;
        }
    };
    private WifiSocketService socketService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_set_device);
        String deviceMac = getIntent().getStringExtra("deviceMac");
        otaType = getIntent().getIntExtra("otaType", -1);
        wifiBean = app.wifiBeans.get(deviceMac);
        initTitleBar(wifiBean.realmGet$name());
        // Binding is asynchronous, so socketService stays null until onServiceConnected runs;
        // every use of it has to tolerate that.
        bindService(new Intent(this, WifiSocketService.class), serviceConnection, BIND_AUTO_CREATE);
        findViewById(R.id.text_check_version).setOnClickListener(this);
    }

    @SuppressLint("StaticFieldLeak")
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            socketService = ((WifiSocketService.LocalBinder) service).getService();
            // Registering the callback here is needed because onResume has usually already run
            // while socketService was still null.
            socketService.setCallback(WifiSetDeviceActivity.this);
            socketService.searchDevices();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (socketService != null) {
                socketService.setCallback(null);
            }
        }
    };

    /**
     * Launch helper; the two extras it puts are the ones onCreate reads back.
     */
    public static void start(Activity activity, String deviceMac, int otaType) {
        Intent intent = new Intent(activity, WifiSetDeviceActivity.class);
        intent.putExtra("deviceMac", deviceMac);
        intent.putExtra("otaType", otaType);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts back the callback that onPause cleared; the null check covers a resume that happens
        // before the service is bound.
        if (socketService != null) {
            socketService.setCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (socketService != null) {
            socketService.setCallback(null);
        }
    }

    @Override
    protected void onDestroy() {
        unbindService(serviceConnection);
        // With otaType 2, the device's entry is removed from the shared app.wifiBeans map, keyed
        // by its MAC, when this screen closes.
        if (otaType == 2) {
            app.wifiBeans.remove(wifiBean.realmGet$mac());
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The update is offered only while the device reports a connection; otherwise a toast is
        // shown and nothing is sent.
        if (wifiBean.isConnectState) {
            showUpdateConfirmDialog();
        } else {
            showToast(getString(R.string.toast_network_no_stable));
        }
    }

    private void showUpdateConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_tip_update));
        builder.setPositiveButton(getResources().getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing can be sent before the service has bound.
                if (socketService != null) {
                    // The loading dialog is shown before startOta so that a fast reply still finds
                    // a dialog to cancel.
                    progressDialog = LoadingDialog.createAndShow(WifiSetDeviceActivity.this, getString(R.string.dialog_wifi_updating), true, dismissKeyListener);
                    socketService.startOta(wifiBean);
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), null);
        builder.show();
    }

    @Override
    public void onResult(String mac, String[] cmdArgs) {
        // Only replies for this device's MAC with exactly seven fields count as update results;
        // replies for other sockets or with other field counts are ignored.
        if (TextUtils.equals(mac, wifiBean.realmGet$mac()) && cmdArgs.length == 7) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            // Field 5 equal to "1" means success; any other value, including an empty one, is
            // reported as failure.
            if ("1".equals(cmdArgs[5])) {
                showMessageDialog(getString(R.string.toast_update_success));
            } else {
                showMessageDialog(getString(R.string.toast_update_error));
            }
        }
    }

    protected void showMessageDialog(String strMsg) {
        // Only one message is shown at a time; a result that arrives while one is open is dropped.
        // The dialog cannot be cancelled, so OK is the only way to close it, and OK resets the
        // field.
        if (messageDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(strMsg);
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    messageDialog = null;
                }
            });
            messageDialog = builder.create();
            messageDialog.show();
        }
    }

}
