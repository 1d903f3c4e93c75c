/*
 * Settings screen for one paired BLE device, chosen by the MAC passed through start(). It binds
 * BluetoothLeService, registers itself as the GATT listener, asks the device for its status, and
 * turns taps into CommandBuilder commands for the two timing switches, password change, unbinding,
 * clearing bindings and firmware update. Every device reply arrives in onDataReceived, which
 * routes on the first byte and uses one set of codes when the device's version string is empty and
 * another when it is not. A firmware update is a chain: DownloadThread fetches the image and its
 * byte sum, UpdateHandler sends the checksum, device replies trigger chunking, and each
 * acknowledgement sends the next chunk until an end command closes it. The switch flags, the
 * firmware buffers and the updating flag are shared by these callbacks, the handler and the
 * dialogs.
 */
package com.dallarex.ahome.activity.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.main.BaseActivity;
import com.dallarex.ahome.util.ClickUtils;
import com.dallarex.ahome.util.PrefsUtils;
import com.dallarex.ahome.service.BluetoothLeService;
import com.dallarex.swdevice.ble2.CommandBuilder;
import com.dallarex.swdevice.ble2.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class BleSetDeviceActivity extends BaseActivity implements View.OnClickListener
        , BluetoothLeService.GattListener {
    /**
     * 修改密码
     */
    private TextView modifyPassText;
    /**
     * 解绑设备
     */
    private TextView unbindText;
    /**
     * 清除绑定
     */
    private TextView clearBindText;
    /**
     * 固件更新
     */
    private TextView checkVersionText;
    private BluetoothLeService bleService;
    /**
     * Replaced by the service's phone address once the service binds; the unbind command carries
     * whatever value is held when it is built.
     */
    private String phoneAddress = "AABBCCDDEEFF";
    /**
     * Key into app.devices and target of every write; callbacks for any other MAC are ignored by
     * comparing against this value.
     */
    private String deviceMac = "";
    /**
     * Looked up once in onCreate; when the MAC is unknown it stays null and the activity finishes
     * at once.
     */
    private DeviceInfo device;

    private ImageButton timeButton, connectedTimeButton;
    private RelativeLayout timeLayout, connectedTimeLayout;
    /**
     * Cached device state, changed only by device replies; a toggle sends the negation of the
     * cached value, so a tap that gets no reply leaves the state as it was and the next tap
     * repeats the same request.
     */
    private boolean timeSwitchOn = true;
    private boolean connectedTimeSwitchOn = false;

    /**
     * Chosen in onCreate from the device type; read by DownloadThread on its own thread.
     */
    private String firmwareUrl = "";
    /**
     * Allocated by DownloadThread with exactly the server's declared length, then cut into packets
     * once the device accepts the update.
     */
    private byte[] firmwareData;
    /**
     * Sum of every downloaded byte taken as unsigned, sent to the device before any packet.
     */
    private long firmwareChecksum;
    /**
     * Built when the device reports both states 0x01; its size sets the progress maximum and tells
     * onDataReceived when the last packet was acknowledged.
     */
    private ArrayList<byte[]> firmwarePackets;
    private UpdateHandler updateHandler;
    private DownloadThread downloadThread;
    private ProgressDialog downloadProgress, updateProgress;
    /**
     * Set when the user confirms an update and cleared when either progress dialog is cancelled;
     * chunking and the acknowledgement branches run only while it is true.
     */
    private boolean updating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_device);
        initTitleBar(getString(R.string.unbind_title));
        bindViews();
        // The binding result arrives later on the main thread, after the lines below have set
        // device, and onServiceConnected still checks device for null.
        bindService(new Intent(this, BluetoothLeService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
        Intent intent = getIntent();
        deviceMac = intent.getStringExtra("deviceMac");
        device = app.devices.get(deviceMac);
        // For an unknown MAC the activity closes; updateHandler stays null, which onDestroy allows
        // for.
        if (device == null) {
            finish();
        } else {
            updateHandler = new UpdateHandler(this);
            // Enabled devices get an image chosen by switch count, e.g. a device with 3 switches
            // fetches Update3.bin from the switch folder; others fetch the single socket image.
            if (device.isEnabled()) {
                firmwareUrl = "http://" + PrefsUtils.getServerHost(this) + "/SmartSwitchBin/Update" + device.getSwitches().size() + ".bin";
            } else {
                firmwareUrl = "http://" + PrefsUtils.getServerHost(this) + "/SmartSocketBin/Update.bin";
            }
        }
    }

    /**
     * @param activity 活动
     * @param deviceMac 设备Mac
     */
    public static void start(Activity activity, String deviceMac) {
        Intent intent = new Intent(activity, BleSetDeviceActivity.class);
        intent.putExtra("deviceMac", deviceMac);
        activity.startActivity(intent);
    }

    /**
     * Each switch has both an image button and its surrounding row as click targets; onClick sends
     * either one to the same toggle.
     */
    private void bindViews() {
        modifyPassText = (TextView) findViewById(R.id.text_modify_pass);
        unbindText = (TextView) findViewById(R.id.text_unbind_device);
        clearBindText = (TextView) findViewById(R.id.text_clear_bind);
        checkVersionText = (TextView) findViewById(R.id.text_check_version);
        timeButton = (ImageButton) findViewById(R.id.img_btn_time);
        connectedTimeButton = (ImageButton) findViewById(R.id.img_btn_time2);
        timeLayout = (RelativeLayout) findViewById(R.id.layout_time);
        connectedTimeLayout = (RelativeLayout) findViewById(R.id.layout_connected_time);
        timeLayout.setOnClickListener(this);
        connectedTimeLayout.setOnClickListener(this);
        timeButton.setOnClickListener(this);
        connectedTimeButton.setOnClickListener(this);
        clearBindText.setOnClickListener(this);
        modifyPassText.setOnClickListener(this);
        unbindText.setOnClickListener(this);
        checkVersionText.setOnClickListener(this);
    }

    @SuppressLint("StaticFieldLeak")
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registering here covers the case where the service binds after onResume already ran
            // with bleService still null.
            bleService = ((BluetoothLeService.LocalBinder) service).getService();
            bleService.setGattListener(BleSetDeviceActivity.this);
            phoneAddress = bleService.getPhoneAddress();
            // Request device status; a screen opened for an unknown device has already finished
            if (device != null) requestStatus();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the listener is cleared; bleService keeps its reference, and later calls still
            // go through it.
            if (bleService != null) {
                bleService.setGattListener(null);
            }
        }
    };

    /**
     * The device's answer is not returned here; it arrives in onDataReceived and updates the
     * switch state there.
     */
    private void requestStatus() {
        // 使用 CommandBuilder 构建状态查询指令
        byte[] status = CommandBuilder.buildStatusCommand(device.getVersion());
        bleService.writeData(status, deviceMac);
    }

    @Override
    protected void onResume() {
        // Re-registers because onPause clears the listener; replies that arrive while the screen
        // is paused are not delivered to this activity.
        super.onResume();
        if (bleService != null) {
            bleService.setGattListener(this);
        }
    }

    /**
     * 显示确认提示对话框
     *
     * @param viewId View的ID
     */
    private void showConfirmDialog(final int viewId) {
        // Any view id other than the unbind one gets the clear-bind message and, on OK, the
        // clear-bind command. Nothing is sent while the device is not connected, and the dialog
        // closes without feedback in that case.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (viewId == R.id.text_unbind_device) {
            builder.setMessage(getString(R.string.dialog_unbind_device));
        } else {
            builder.setMessage(getString(R.string.dialog_clear_device));
        }
        builder.setPositiveButton(getResources().getString(R.string.dialog_btn_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (device.connected) {
                            if (viewId == R.id.text_unbind_device) {
                                sendUnbindWithPassword();
                            } else {
                                sendClearBind();
                            }
                        }
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), null);
        builder.show();
    }

    /**
     * Send unbind command with the phone address
     */
    private void sendUnbindWithPassword() {
        // 使用 CommandBuilder 构建带密码的解绑指令
        byte[] unbind = CommandBuilder.buildUnbindCommand(device.getVersion(), phoneAddress);
        // A success reply removes the device from the app and the store in onDataReceived; the
        // screen itself stays open.
        bleService.writeData(unbind, deviceMac);
    }
    private void sendClearBind() {
        // 使用 CommandBuilder 构建清除绑定指令
        byte[] clearBind = CommandBuilder.buildClearBindingsCommand(device.getVersion());
        // The reply to this command shares a routing branch with the unbind reply in
        // onDataReceived, so success also removes the device locally.
        bleService.writeData(clearBind, deviceMac);
    }
    private void sendModifyPassword(String newPassword) {
        // 使用 CommandBuilder 构建修改密码指令
        byte[] modifyPass = CommandBuilder.buildPasswordCommand(device.getVersion(), newPassword);
        // The result comes back as a password response and is shown as a toast by
        // onPasswordResponse.
        bleService.writeData(modifyPass, deviceMac);
    }

    /**
     * 显示修改密码对话框
     */
    @SuppressLint("InflateParams")
    private void showModifyPasswordDialog() {
        // The password must be exactly 6 characters: "12345" only shows the format toast, "123456"
        // is sent if the device is connected. An empty input fails the same way.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_verifypass, null);
        final EditText passwordInput = (EditText) view.findViewById(R.id.editName);
        passwordInput.setHint(R.string.dialog_input_pass);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_title_modify_pass));
        builder.setView(view);
        builder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String password = passwordInput.getText().toString();
                if (TextUtils.isEmpty(password) || password.length() != 6) {
                    showToast(getString(R.string.toast_pass_format));
                } else {
                    if (device.connected) {
                        sendModifyPassword(password);
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_btn_cancel, null);
        builder.show();
    }
    private void showUpdateConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_tip_update_ble));
        builder.setPositiveButton(getResources().getString(R.string.dialog_btn_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before downloading so the device replies that follow the
                        // checksum are acted on.
                        updating = true;
                        showDownloadProgress();
                        startDownload();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), null);
        builder.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume; while paused no GATT callback reaches this screen.
        if (bleService != null) bleService.setGattListener(null);
    }

    private void toggleTimeSwitch() {
        // Sends the opposite of the cached value, e.g. cached true sends false; the button image
        // changes only when the device's reply updates timeSwitchOn.
        byte[] toggleTiming = CommandBuilder.buildTimingSwitchCommand(
                device.getVersion(), !timeSwitchOn);
        bleService.writeData(toggleTiming, deviceMac);
    }

    private void toggleConnectedTimeSwitch() {
        byte[] toggleConnected = CommandBuilder.buildConnectedTimeSwitchCommand(
                device.getVersion(), !connectedTimeSwitchOn);
        bleService.writeData(toggleConnected, deviceMac);
    }

    @Override
    public void onClick(final View v) {
        // Views are matched by reference, so a button and its row share one branch.
        if (v == timeButton || v == timeLayout) {
            toggleTimeSwitch();
        } else if (v == connectedTimeButton || v == connectedTimeLayout) {
            toggleConnectedTimeSwitch();
        } else if (v == clearBindText) {
            showConfirmDialog(v.getId());
        } else if (v == unbindText) {
            showConfirmDialog(v.getId());
        } else if (v == modifyPassText) {
            showModifyPasswordDialog();
        } else if (v == checkVersionText) {
            // Without a network the confirmation dialog never opens and only the failure toast is
            // shown.
            if (ClickUtils.isNetworkAvailable(this)) {
                showUpdateConfirmDialog();
            } else {
                showToast(getString(R.string.toast_down_fail));
            }
        }
    }

    private void startDownload() {
        // Any earlier thread is stopped and joined first, so only one thread writes firmwareData
        // and firmwareChecksum at a time; the join blocks the calling thread until the old thread
        // ends.
        stopDownloadThread();
        downloadThread = new DownloadThread(this);
        downloadThread.start();
    }
    /**
     * Performs the HTTP download off the main thread and reports only through empty messages to
     * updateHandler: 0 on success, -1 on IOException, nothing if interrupted.
     */
    private static class DownloadThread extends Thread {
        private final WeakReference<BleSetDeviceActivity> activityRef;
        private BleSetDeviceActivity activity;
        DownloadThread(BleSetDeviceActivity owner) {
            activityRef = new WeakReference<>(owner);
            // The activity is read from the reference once, here, and kept in the activity field
            // for the whole run.
            activity = activityRef.get();
        }

        @Override
        public void run() {
            if (activity == null) return;
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            try {
                final URL url = new URL(activity.firmwareUrl);
                connection = (HttpURLConnection) url.openConnection();
                inputStream = connection.getInputStream();
                int length = connection.getContentLength();
                // A missing or unknown content length (0 or -1) is treated as a failed download,
                // because the target array is sized from it.
                if (length <= 0) {
                    throw new IOException("file is not exit ");
                }
                if (inputStream == null) {
                    throw new IOException("stream is null");
                }
                // Chunks are copied in at a running index, filling the array in download order.
                activity.firmwareData = new byte[length];
                byte[] buffer = new byte[1024];
                int len = inputStream.read(buffer);
                int index = 0;
                activity.firmwareChecksum = 0;
                // Interruption is only checked between reads, so a blocked read finishes before a
                // cancel takes effect.
                while (len != -1 && !isInterrupted()) {
                    for (int i = 0; i < len; i++) {
                        // Masking counts each byte as 0 to 255: bytes 0xFF and 0x01 add 255 + 1 =
                        // 256, where the signed values would give 0.
                        activity.firmwareChecksum += buffer[i] & 0xFF;
                    }
                    System.arraycopy(buffer, 0, activity.firmwareData, index, len);
                    index += len;
                    len = inputStream.read(buffer);
                }
                // An interrupted download posts nothing, so a cancelled update never reaches the
                // checksum step.
                if (!isInterrupted()) activity.updateHandler.sendEmptyMessage(0);
            } catch (IOException e) {
                // The failure message closes the spinner and shows a toast on the main thread.
                if (!isInterrupted()) activity.updateHandler.sendEmptyMessage(-1);
                e.printStackTrace();
            } finally {
                // Runs on every path, including interruption, so the connection and stream are
                // released either way.
                if (connection != null) connection.disconnect();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Created in onCreate on the main thread, so its messages run there: -1 ends a failed
     * download, 0 sends the checksum, 1 starts packet transfer.
     */
    private static class UpdateHandler extends Handler {
        private final WeakReference<BleSetDeviceActivity> activityRef;
        private BleSetDeviceActivity activity;

        UpdateHandler(BleSetDeviceActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            this.activity = activityRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activity == null) return;
            if (msg.what == -1) {
                // cancel() runs the spinner's cancel listener, which clears updating and
                // interrupts the download thread.
                activity.downloadProgress.cancel();
                activity.showToast(activity.getString(R.string.toast_down_fail));
            } else if (msg.what == 0) {
                // The download is complete here; the device's reply to the checksum drives the
                // next step in onDataReceived.
                activity.sendChecksum();
            } else if (msg.what == 1) {
                // Posted 1000 ms after the packets are built; only packet 0 is sent here, and each
                // later packet is sent when the device acknowledges the one before.
                activity.downloadProgress.dismiss();
                activity.bleService.writeDataNoDelay(activity.firmwarePackets.get(0),activity.deviceMac);
                activity.showUpdateProgress();
            }
        }
    }

    /**
     * firmwareChecksum holds the full-image sum only after a download that ended with message 0.
     */
    private void sendChecksum() {
        // 使用 CommandBuilder 构建校验和指令
        byte[] checksum = CommandBuilder.buildChecksumCommand(
                device.getVersion(), firmwareChecksum);
        bleService.writeData(checksum, deviceMac);
    }
    @Override
    public void onDisconnected(String mac, BluetoothDevice device) {
        // Only the device this screen manages matters; the update progress is closed before the
        // disconnect dialog is shown on the main thread.
        if (deviceMac.equals(mac)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (updateProgress != null && updateProgress.isShowing()) {
                        updateProgress.cancel();
                    }
                    showDisconnectDialog();
                }
            });
        }
    }

    @Override
    public void onConnected(String deviceAddress, BluetoothDevice device) {

    }

    @Override
    public void onDataReceived(String mac ,final byte[] data, BluetoothDevice bluetoothDevice) {
        // The version string picks the code table: empty uses the first set of codes, non-empty
        // the second, and both route to the same handlers.
        if (deviceMac.equals(mac)) {
            if (TextUtils.isEmpty(device.getVersion())) {
                // The first byte selects the handler; the rest of the array is read by that
                // handler.
                if (data[0] == 29) {
                    onTimeSwitchResponse(data);
                } else if (data[0] == 15) {
                    onBothSwitchResponse(data);
                } else if (data[0] == 30) {
                    onConnectedSwitchResponse(data);
                } else if (data[0] == 71) {
                    onPasswordResponse(data);
                } else if (data[0] == 75 || data[0] == 77) {
                    // Only a second byte of 0x01 counts as success; any other value is ignored
                    // without a message.
                    if (data[1] == 0x01) {
                        removeDevice();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(R.string.toast_unbind_device_success));
                            }
                        });
                    }
                } else if (data[0] == 96) {
                    // With 0x01 the service is asked to send a toggle command for the device; any
                    // other value drops the downloaded image and closes the download spinner with
                    // a toast, so the update stops there.
                    if (data[1] == 0x01) {
                        bleService.sendToggleCommand(true, (byte) 1, device);
                    } else {
                        firmwareData = null;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadProgress != null && downloadProgress.isShowing()) {
                                    downloadProgress.cancel();
                                }
                                showToast(getString(R.string.toast_new_device));
                            }
                        });
                    }
                } else if (data[0] == 97 && updating) {
                    // Next packet index = acknowledged index + 1, with data[1] as high byte and
                    // data[2] as low: bytes 0x01, 0x02 give 256 + 2 + 1 = 259.
                    int index = (data[1] & 0xFF) * 256 + (data[2] & 0xFF) + 1;
                    if (updateProgress != null && updateProgress.isShowing()) {
                        updateProgress.incrementProgressBy(1);
                    }
                    // When the acknowledged packet is the last one the end byte is sent; an index
                    // beyond the list sends nothing.
                    if (index == firmwarePackets.size()) {
                        byte[] endUpdate = new byte[]{98};
                        bleService.writeDataNoDelay(endUpdate, mac);
                    } else if (index < firmwarePackets.size()) {
                        byte[] updatePackage = firmwarePackets.get(index);
                        bleService.writeDataNoDelay(updatePackage, mac);
                    }
                } else if (data[0] == 98) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (updateProgress != null && updateProgress.isShowing()) {
                                updateProgress.cancel();
                            }
                            // The second byte gives the result: 0x01 shows success, anything else
                            // the error toast.
                            if (data[1] == 0x01) {
                                showToast(getString(R.string.toast_update_success));
                            } else {
                                showToast(getString(R.string.toast_update_error));
                            }
                        }
                    });
                } else if (data[0] == 32) {
                    final byte state1 = data[1];
                    final byte state2 = data[2];
                    // Chunks are built only when both states are 0x01 during an update, so
                    // firmwarePackets exists before message 1 reads it and showUpdateProgress uses
                    // its size.
                    if (state1 == 0x01 && state2 == 0x01 && updating) {
                        // 使用 CommandBuilder 构建分块指令
                        firmwarePackets = CommandBuilder.buildDataChunksCommand(
                                device.getVersion(), firmwareData);
                        updateHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            } else {
                // Same routing with this table's codes; this table has no separate
                // connected-switch response.
                if (data[0] == 37) {
                    onTimeSwitchResponse(data);
                } else if (data[0] == 6) {
                    onBothSwitchResponse(data);
                } else if (data[0] == 12) {
                    onPasswordResponse(data);
                } else if (data[0] == 44 || data[0] == 45) {
                    if (data[1] == 0x01) {
                        removeDevice();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(R.string.toast_unbind_device_success));
                            }
                        });
                    }
                } else if (data[0] == 64) {
                    if (data[1] == 0x01) {
                        bleService.sendToggleCommand(true, (byte) 1, device);
                    } else {
                        firmwareData = null;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadProgress != null && downloadProgress.isShowing()) {
                                    downloadProgress.cancel();
                                }
                                showToast(getString(R.string.toast_new_device));
                            }
                        });
                    }
                } else if (data[0] == 65 && updating) {
                    // Same index rule as above: acknowledging packet 0 with bytes 0x00, 0x00 gives
                    // index 1.
                    int index = (data[1] & 0xFF) * 256 + (data[2] & 0xFF) + 1;
                    if (updateProgress != null && updateProgress.isShowing()) {
                        updateProgress.incrementProgressBy(1);
                    }
                    // Reaching the list size ends the transfer with this table's end byte; larger
                    // indexes send nothing.
                    if (index == firmwarePackets.size()) {
                        byte[] endUpdate = new byte[]{66};
                        bleService.writeDataNoDelay(endUpdate, mac);
                    } else if (index < firmwarePackets.size()) {
                        byte[] updatePackage = firmwarePackets.get(index);
                        bleService.writeDataNoDelay(updatePackage, mac);
                    }
                } else if (data[0] == 66) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (updateProgress != null && updateProgress.isShowing()) {
                                updateProgress.cancel();
                            }
                            if (data[1] == 0x01) {
                                showToast(getString(R.string.toast_update_success));
                            } else {
                                showToast(getString(R.string.toast_update_error));
                            }
                        }
                    });
                } else if (data[0] == 1) {
                    byte state1 = data[1];
                    byte state2 = data[2];
                    if (state1 == 0x01 && state2 == 0x01 && updating) {
                        // 使用 CommandBuilder 构建分块指令
                        firmwarePackets = CommandBuilder.buildDataChunksCommand(
                                device.getVersion(), firmwareData);
                        updateHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            }

        }
    }

    /**
     * The flag changes on the calling thread and the views change on the main thread; while the
     * timing switch is off, the connected-time controls stop responding to taps.
     */
    private void onTimeSwitchResponse(byte[] data) {
        timeSwitchOn = (data[1] == 0x01);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (timeSwitchOn) {
                    connectedTimeButton.setClickable(true);
                    connectedTimeLayout.setClickable(true);
                    timeButton.setBackgroundResource(R.drawable.ic_switch_true);
                } else {
                    connectedTimeButton.setClickable(false);
                    connectedTimeLayout.setClickable(false);
                    timeButton.setBackgroundResource(R.drawable.ic_switch_false);
                }
            }
        });
    }

    /**
     * Reads both states from one reply: data[1] for the timing switch and data[2] for the
     * connected-time switch.
     */
    private void onBothSwitchResponse(byte[] data) {
        timeSwitchOn = (data[1] == 0x01);
        connectedTimeSwitchOn = (data[2] == 0x01);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (timeSwitchOn) {
                    connectedTimeButton.setClickable(true);
                    connectedTimeLayout.setClickable(true);
                    timeButton.setBackgroundResource(R.drawable.ic_switch_true);
                } else {
                    connectedTimeButton.setClickable(false);
                    connectedTimeLayout.setClickable(false);
                    timeButton.setBackgroundResource(R.drawable.ic_switch_false);
                }
                if (connectedTimeSwitchOn) {
                    connectedTimeButton.setBackgroundResource(R.drawable.ic_switch_true);
                } else {
                    connectedTimeButton.setBackgroundResource(R.drawable.ic_switch_false);
                }
            }
        });
    }

    /**
     * Changes only the connected-time switch image; clickability stays as the timing switch state
     * left it.
     */
    private void onConnectedSwitchResponse(byte[] data) {
        connectedTimeSwitchOn = (data[1] == 0x01);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connectedTimeSwitchOn) {
                    connectedTimeButton.setBackgroundResource(R.drawable.ic_switch_true);
                } else {
                    connectedTimeButton.setBackgroundResource(R.drawable.ic_switch_false);
                }
            }
        });
    }

    /**
     * Only 0x01 and 0x00 produce a toast; other values pass silently.
     */
    private void onPasswordResponse(final byte[] data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data[1] == 0x01) {
                    showToast(getString(R.string.toast_modify_pass_success));
                } else if (data[1] == 0x00) {
                    showToast(getString(R.string.toast_modify_pass_fail));
                }
            }
        });
    }

    @Override
    public void onRssiRead(String deviceAddress, int rssi, BluetoothDevice device) {

    }

    /**
     * Removes the device from both the in-memory map and the store; the screen stays open and
     * still holds the device object.
     */
    private void removeDevice() {
        app.devices.remove(deviceMac);
        com.dallarex.ahome.database.DeviceStore.removeDevice(device);
    }

    /**
     * A new spinner is created on every update attempt; back or failure cancels it, and its
     * listener stops the update.
     */
    private void showDownloadProgress() {
        downloadProgress = new ProgressDialog(this);
        downloadProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        downloadProgress.setCancelable(true);
        downloadProgress.setMessage(getString(R.string.dialog_down_file));
        downloadProgress.setCanceledOnTouchOutside(false);
        // Cancelling the download (or its failure) ends the update: nothing more is sent
        downloadProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                updating = false;
                if (downloadThread != null) downloadThread.interrupt();
            }
        });
        downloadProgress.show();
    }
    /**
     * The bar's maximum is the packet count and each acknowledgement adds one step, so 40 packets
     * fill it after 40 acknowledgements. Back and outside taps cannot close it; only the cancel
     * button or a disconnect can.
     */
    private void showUpdateProgress() {
        updateProgress = new ProgressDialog(this);
        updateProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        updateProgress.setCancelable(false);
        updateProgress.setCanceledOnTouchOutside(false);
        updateProgress.setMax(firmwarePackets.size());
        updateProgress.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the flag first makes later acknowledgements fall outside the
                        // transfer branches, so no further packets are sent after the end command.
                        updating = false;
                        byte[] end = CommandBuilder.buildEndCommand(device.getVersion());
                        bleService.writeDataNoDelay(end, deviceMac);
                        dialog.cancel();
                    }
                });
        updateProgress.setMessage(getString(R.string.dialog_update_ing));
        updateProgress.show();
    }

    /**
     * Interrupts the running thread and waits for it to finish; if the wait is itself interrupted,
     * the thread is interrupted again and the wait is abandoned.
     */
    private void stopDownloadThread() {
        if (downloadThread != null && downloadThread.isAlive()) {
            downloadThread.interrupt();
            try {
                downloadThread.join();
            } catch (InterruptedException e) {
                downloadThread.interrupt();
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds, stops any download and drops pending messages, including a delayed
        // start-transfer message, so nothing runs against this activity after it is destroyed.
        unbindService(serviceConnection);
        stopDownloadThread();
        if (updateHandler != null) updateHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
