/*
 * Sends the phone's current WiFi name and a typed password to a device through the esptouch
 * library. A connectivity broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, keeps ssid, bssid and the WiFi label in step with the connected network. The
 * configure button checks WiFi and a non-empty password, then runs EsptouchAsyncTask. That task
 * shows a loading dialog, builds and runs an EsptouchTask on a background thread and reports the
 * first result. A successful result closes the screen, while a failed one leaves it open for
 * another try.
 */
package com.dallarex.ahome.activity.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.main.BaseActivity;
import com.dallarex.iosdialog.progress.LoadingDialog;
import com.espressif.iot.esptouch.EspWifiAdminSimple;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;

import java.util.List;

/**
 * Wifi 配网设置界面
 */
public class WifiConfigureActivity extends BaseActivity implements View.OnClickListener {
    private TextView wifiNameView;
    private EditText passwordEdit;
    private ImageView backButton;
    private AlertDialog tipDialog;
    private Button configureButton;
    /**
     * ssid and bssid start empty and are written only by networkReceiver; they are passed as they
     * stand to EsptouchAsyncTask.
     */
    private String ssid = "";
    private String bssid = "";
    private EspWifiAdminSimple esptouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_configure);
        initTitleBar(getString(R.string.configure_title));
        // Helper that reads the SSID and BSSID of the connected WiFi network for networkReceiver.
        esptouchHelper = new EspWifiAdminSimple(this);
        wifiNameView = findViewById(R.id.txt_wifi_name);
        passwordEdit = findViewById(R.id.edit_wifi_pass);
        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        configureButton = findViewById(R.id.btn_configure);
        configureButton.setOnClickListener(this);
        //注册监听网络变化广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
        // The tip dialog is shown on each creation of this screen.
        showTipDialog();
    }

    private void showTipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.configure_dialog_tip));
        builder.setPositiveButton(getString(R.string.txt_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // tipDialog is assigned by create below before the dialog is shown, so it is set
                // by the time this button can be pressed.
                tipDialog.cancel();
            }
        });
        tipDialog = builder.create();
        tipDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == configureButton) {
            // A missing WiFi connection is reported before the password is checked.
            if (isWifiConnected(this)) {
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    showToast(getString(R.string.configure_input_pass));
                } else {
                    // doEsptouch reads these by position: ssid, bssid, password, a hidden-SSID
                    // flag and the expected result count. "NO" gives false because only "YES"
                    // marks the SSID hidden, and "1" is parsed to a count of one result.
                    new EsptouchAsyncTask().execute(ssid, bssid, password, "NO", "1");
                }
            } else {
                showToast(getString(R.string.Toast_open_wifi));
            }
        } else if (v == backButton) {
            finish();
        }

    }

    /**
     * Same check as in WifiBindActivity: whether the WiFi network type is connected.
     */
    private boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo.isConnected();
    }

    /**
     * Runs on each connectivity change. With no usable network, or with a non-WiFi network, it
     * only shows a toast and leaves ssid and bssid at their last values. On WiFi it re-reads both
     * from esptouchHelper.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        private ConnectivityManager connectivityManager;
        private NetworkInfo networkInfo;

        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager)
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isAvailable()) {
                    showToast(getString(R.string.toast_not_network));
                } else {
                    int netType = networkInfo.getType();
                    if (netType == ConnectivityManager.TYPE_WIFI) {
                        ssid = esptouchHelper.getWifiConnectedSsid();
                        bssid = esptouchHelper.getWifiConnectedBssid();
                        // getWifiConnectedSsid() may set ssid to null, so the label is only updated
                        // for a non-null value.
                        if (ssid != null) {
                            wifiNameView.setText(getString(R.string.configure_label_wifi_name)
                                    .concat(ssid));
                        }
                    } else {
                        showToast(getString(R.string.Toast_open_wifi));
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(networkReceiver);
    }


    /**
     * A new instance is created for each configure tap, so its dialog, key listener and esptouch
     * reference belong to that run alone.
     */
    private class EsptouchAsyncTask extends AsyncTask<String, Void, List<IEsptouchResult>> {
        /**
         * Guards the parsing of the parameters and the creation of esptouch in doEsptouch.
         */
        private final Object lock = new Object();
        private LoadingDialog progressDialog;
        private IEsptouchTask esptouch;

        private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Any key on the loading dialog calls interrupt() on the current task object, if
                // one exists. Returning false leaves the key for the dialog to handle as usual.
                if (esptouch != null) {
                    esptouch.interrupt();
                }
                return false;
            }
        };

        @Override
        protected void onPreExecute() {
            // The dialog gets keyListener, so a key press while it is showing interrupts the
            // running task.
            progressDialog = LoadingDialog.createAndShow(activity, getString(R.string.configure_dialog_msg), true, keyListener);
        }

        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
            return doEsptouch(params);
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            showResult(result);
        }

        /**
         * Builds the task inside the lock, then calls executeForResults outside it, which blocks
         * this background thread until the library returns its results. A count string that is not
         * a number would make parseInt throw.
         */
        protected List<IEsptouchResult> doEsptouch(String... params) {
            int taskResultCount;
            synchronized (lock) {
                String apSsid = params[0];
                String apBssid = params[1];
                String apPassword = params[2];
                String isSsidHidden = params[3];
                String taskResultCountStr = params[4];
                boolean isSsidHiddenBoolean = "YES".equals(isSsidHidden);
                taskResultCount = Integer.parseInt(taskResultCountStr);
                esptouch = new EsptouchTask(apSsid, apBssid, apPassword,
                        isSsidHiddenBoolean, activity);
            }
            return esptouch.executeForResults(taskResultCount);
        }

        protected void showResult(List<IEsptouchResult> resultList) {
            // Only the first result is examined. When it is marked cancelled, this method shows
            // nothing and leaves the dialog as it is.
            IEsptouchResult firstResult = resultList.get(0);
            if (!firstResult.isCancelled()) {
                if (firstResult.isSuc()) {
                    Toast.makeText(activity, getString(R.string.configure_success), Toast.LENGTH_LONG).show();
                    progressDialog.cancel();
                    // On success the dialog is cancelled and the screen closes; the long toast was
                    // created with the activity context beforehand.
                    finish();
                } else {
                    showToast(getString(R.string.configure_error));
                    progressDialog.cancel();
                }
            }
        }
    }
}
