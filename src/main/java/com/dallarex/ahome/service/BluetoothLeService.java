/*
 * Keeps a foreground Android service connected over Bluetooth LE to the devices stored in the
 * application's device map, and gives bound clients methods to send commands to them. While
 * Bluetooth is on, a single-thread scheduler wakes every 5 seconds and, if any stored device is
 * unconnected, runs a 3-second scan. A matching advertisement from a known, visible device stops
 * the scan and posts a connect message to the handler. connect opens a GATT client and stores it
 * in gattMap, one per address; the GATT callback then discovers services, enables notifications,
 * sends a handshake and reports to the GattListener. Incoming notifications update the device
 * record through DeviceProtocol, and either play a ringtone and sync time or remove the device
 * when it refuses. connectionPending and reconnectEnabled are shared by the scan callback, the
 * timer task and the GATT callback to gate automatic connects.
 */
package com.dallarex.ahome.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.dallarex.ahome.R;
import com.dallarex.ahome.activity.main.DeviceSaveActivity;
import com.dallarex.ahome.application.MyApplication;
import com.dallarex.ahome.database.DeviceStore;
import com.dallarex.ahome.util.AppInfo;
import com.dallarex.ahome.util.DeviceProtocol;
import com.dallarex.ahome.util.Logger;
import com.dallarex.swdevice.BleUuids;
import com.dallarex.swdevice.ble2.BleScanner;
import com.dallarex.swdevice.ble2.CommandBuilder;
import com.dallarex.swdevice.ble2.DeviceInfo;
import com.dallarex.swdevice.ble.GattConnector;
import com.dallarex.swdevice.ble2.ScanCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BluetoothLeService extends Service implements ScanCallback {
    private BluetoothAdapter bluetoothAdapter;
    private BleScanner bleManager;
    private ScheduledExecutorService scheduler;
    /**
     * Holds the open GATT client for each device address. connect replaces any earlier client,
     * closeGatt removes and closes it, and onServicesDiscovered closes clients that are no longer
     * the stored one.
     */
    private ArrayMap<String, BluetoothGatt> gattMap = new ArrayMap<>();
    /**
     * When false, the timer task does nothing and scan results start no connects; direct calls
     * such as connect still work.
     */
    private boolean reconnectEnabled = true;
    private AdvertisementListener advertisementListener;
    private GattListener gattListener;
    private MyApplication app;
    /**
     * Set when a scan result starts a connect, and cleared by the timer task, by handleDisconnect
     * and after the handshake. While it is set, further matching adverts start no connect.
     */
    private boolean connectionPending = false;
    /**
     * Non-null only while a ringtone plays; the completion listener in playRingtone clears it.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Starts the reconnect timer when the adapter turns on and shuts it down when it turns off;
     * intermediate states such as turning on leave it as it is.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            startReconnectLoop();
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            stopReconnectLoop();
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Only gates automatic work: the scheduler keeps running, and the flag is read again on each
     * tick and each scan result.
     */
    public void setReconnectEnabled(boolean enable) {
        this.reconnectEnabled = enable;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler is created first because the timer task started below posts to it. It is
        // bound to the thread running onCreate, so scan stops and connects run there.
        handler = new ServiceHandler(this);
        // Must precede isBluetoothEnabled, which reads the adapter set here.
        initManager();
        startForegroundNotification();
        registerReceiver(stateReceiver, createStateFilter());
        if (isBluetoothEnabled()) {
            startReconnectLoop();
        }
    }

    public boolean isBluetoothEnabled() {
        return bluetoothAdapter.isEnabled();
    }

    private void startReconnectLoop() {
        // A second call while a scheduler exists does nothing, so the receiver and onCreate can
        // both call this without doubling the timer. stopReconnectLoop nulls the field so that a
        // later call builds a new scheduler.
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(1);
            // The first run is immediate, then runs come every 5 seconds; each run may open a
            // 3-second scan window, leaving about 2 seconds idle before the next.
            scheduler.scheduleAtFixedRate(reconnectTask, 0, 5, TimeUnit.SECONDS);
        }
    }

    private IntentFilter createStateFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    private final Runnable reconnectTask = new Runnable() {
        boolean pending = false;

        @Override
        public void run() {
            if (!reconnectEnabled) {
                return;
            }
            pending = false;
            // Scans only if at least one stored device is unconnected; with an empty map, or with
            // every device connected, nothing starts.
            for (DeviceInfo info : app.devices.values()) {
                if (!info.connected) {
                    pending = true;
                    break;
                }
            }
            // Clearing this each tick means a connect attempt that never reports back blocks new
            // automatic connects for at most one period.
            connectionPending = false;
            if (pending) {
                bleManager.startScan();
                // Message 1 makes ServiceHandler stop the scan 3 seconds later.
                handler.sendEmptyMessageDelayed(1, 3000);
            }
        }
    };

    private void playRingtone() {
        // Plays only when no player is active, and only for connectRing 1, 2 or 3. Other values
        // play nothing. The completion listener releases the player and clears the field so the
        // next call can play.
        if (mediaPlayer == null) {
            if (app.connectRing == 1) {
                mediaPlayer = MediaPlayer.create(this, R.raw.ring1);
                mediaPlayer.start();
            } else if (app.connectRing == 2) {
                mediaPlayer = MediaPlayer.create(this, R.raw.ring2);
                mediaPlayer.start();
            } else if (app.connectRing == 3) {
                mediaPlayer = MediaPlayer.create(this, R.raw.ring3);
                mediaPlayer.start();
            }
            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                        mediaPlayer = null;
                    }
                });
            }
        }

    }


    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
            final String address = gatt.getDevice().getAddress();
            Logger.log(gatt.getDevice().getAddress() + "  " + gatt.hashCode() + "  onConnectionStateChange: " + status + "   " + newState);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Discovery follows a successful connect; onServicesDiscovered continues the
                    // setup.
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    handleDisconnect(gatt, address);
                }
            } else {
                // Any non-success status, whatever newState says, is handled as a disconnect,
                // which closes and forgets the client.
                handleDisconnect(gatt, address);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final String address = gatt.getDevice().getAddress();
                // A later connect for the same address replaced this client in gattMap, so the
                // stale client is closed and its setup skipped.
                if (gattMap.get(address) != gatt) {
                    gatt.close();
                    return;
                }

                subscribeNotifications(gatt);
                final DeviceInfo info = app.devices.get(address);
                // Locked devices still get notifications and the listener call, but no handshake.
                if (info != null && !info.isLocked()) {

                    // The handshake is posted 200 ms after the descriptor write queued by
                    // subscribeNotifications. connectionPending is cleared only once the handshake
                    // has been sent.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            sendHandshake(info);
                            connectionPending = false;
                        }
                    }, 200);
                }
                // Called for every successful discovery on the current client, whether the device
                // is locked or not.
                if (gattListener != null) {
                    gattListener.onConnected(address, gatt.getDevice());
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            String address = gatt.getDevice().getAddress();
            DeviceInfo info = app.devices.get(address);
            boolean refused = false;
            // Frames of 2 bytes or fewer skip parsing but still reach the listener; the length
            // check also guarantees that value[1] exists below.
            if (info != null && value.length > 2) {
                // A device with no version yet is read as a status frame; once a version is known,
                // frames are read as control frames.
                if (TextUtils.isEmpty(info.getVersion())) {
                    DeviceProtocol.parseStatusFrame(info, value);
                    if (value[0] == 0x41) {//绑定
                        playRingtone();
                        sendDeviceCommand(address);
                    } else if (value[0] == 0x42) {//解绑
                        refused = true;
                    }
                } else {
                    DeviceProtocol.parseControlFrame(info, value);
                    // For control frames starting 0x2a or 0x2b, a second byte of 0x01 accepts
                    // (ringtone plus time sync) and any other second byte refuses. For example,
                    // {0x2b, 0x00, …} sets refused. Other first bytes only update the record.
                    if (value[0] == 0x2a || value[0] == 0x2b) {
                        if (value[1] == 0x01) {
                            playRingtone();
                            sendDeviceCommand(address);
                        } else {
                            refused = true;
                        }
                    }
                }
            }
            if (gattListener != null) {
                gattListener.onDataReceived(address, value, gatt.getDevice());
            }
            // removed after the listener has seen the refusal of a device it still knows
            if (refused) {
                removeDevice(info);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            // Failed reads are dropped without telling the listener.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String address = gatt.getDevice().getAddress();
                if (gattListener != null) {
                    gattListener.onRssiRead(address, rssi, gatt.getDevice());
                }
            }
        }
    };

    public boolean startScan() {
        return bleManager.startScan();
    }

    public void stopScan() {
        bleManager.stopScan();
    }

    private void initManager() {
        // Sets app, bleManager and bluetoothAdapter, which most other methods read, so it runs
        // early in onCreate.
        app = (MyApplication) getApplication();
        bleManager = new BleScanner(this);
        bleManager.setScanCallback(this);
        bluetoothAdapter = bleManager.getAdapter();
    }

    @Override
    public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Needs at least 11 bytes so that indices 5, 6, 9 and 10 below exist.
        if (scanRecord == null || scanRecord.length <= 10) {
            return;
        }
        // Accepts only records where bytes 5 and 9 match and are 0xE0 or 0xF0, and bytes 6 and 10
        // match and are 0xFF; any other advert is ignored entirely.
        if ((scanRecord[6] == scanRecord[10]) && (scanRecord[5] == scanRecord[9])
                && scanRecord[6] == (byte) 0xFF && (scanRecord[5] == (byte) 0xE0 || scanRecord[5] == (byte) 0xF0)) {
            // The listener sees every matching record, including devices not in the map.
            if (advertisementListener != null) {
                advertisementListener.onAdvertisement(device, rssi, scanRecord);
            }
            DeviceInfo info = app.devices.get(device.getAddress());
            // Connects automatically only to devices already stored and marked visible.
            if (info != null && info.isVisible()) {
                if (!connectionPending && reconnectEnabled) {
                    // Setting the flag and stopping the scan before posting keeps later adverts in
                    // this window from queueing a second connect. The connect itself runs on the
                    // handler thread via message 2.
                    connectionPending = true;
                    bleManager.stopScan();
                    Message message = handler.obtainMessage();
                    message.obj = device.getAddress();
                    message.what = 2;
                    message.sendToTarget();
                }
            }
        }
    }

    @SuppressLint("HardwareIds")
    public String getPhoneAddress() {
        // Returns the address with colons removed, so six two-digit groups become the 12-character
        // form that sendHandshake requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return AppInfo.getMacAddress().replaceAll(":", "");
        }
        return bluetoothAdapter.getAddress().replaceAll(":", "");
    }

    private void sendHandshake(final DeviceInfo info) {
        if (info == null) {
            return;
        }
        final String address = getPhoneAddress();
        // An empty address or one of the wrong length sends no handshake and reports nothing.
        if (!TextUtils.isEmpty(address) && address.length() == 12) {
            byte[] command = CommandBuilder.buildHandshakeCommand(info.getVersion(), address);
            writeData(command, info.getName());
        }
    }

    /**
     * Synchronized with writeData and closeGatt, so a write does not run while a client is being
     * replaced.
     */
    public synchronized void connect(String address) {
        // Closing any old client first keeps gattMap at one client per address.
        closeGatt(address);
        try {
            Thread.sleep(100);//延时
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        BluetoothDevice bleDevice = bluetoothAdapter.getRemoteDevice(address);
        if (bleDevice != null) {
            GattConnector deviceBuilder = new GattConnector(this);
            BluetoothGatt gatt = deviceBuilder.connectGatt(bleDevice, false, gattCallback);
            // If no client is returned, nothing is stored, and the address stays unconnected until
            // a later scan tries again.
            if (gatt == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            }
            // Stored only after connectGatt returns, so the address maps to this newest client.
            gattMap.put(address, gatt);
        }
    }

    /**
     * Common teardown for both disconnect paths in the callback and for onDestroy.
     */
    private void handleDisconnect(BluetoothGatt gatt, String address) {
        connectionPending = false;
        closeGatt(address);
        DeviceInfo info = app.devices.get(address);
        if (info != null) {
            // Marks the record unconnected so the next timer tick scans for it again.
            info.type = -127;
            info.connected = false;
        }
        // The listener is told even when the address has no stored record.
        if (gattListener != null) {
            gattListener.onDisconnected(address, gatt.getDevice());
        }
    }

    private void removeDevice(DeviceInfo info) {
        app.devices.remove(info.getName());

        DeviceStore.removeDevice(info);
    }

    /**
     * Sends the time-sync command built for the device's version; does nothing if the address is
     * not stored.
     */
    private void sendDeviceCommand(String address) {
        DeviceInfo info = app.devices.get(address);
        if (info != null) {
            writeData(CommandBuilder.buildTimeSyncCommand(info.getVersion()), address);
        }
    }

    /**
     * Returns false when no client is open or the read cannot be started; any result arrives later
     * through onRssiRead.
     */
    public boolean readRssi(String address) {
        BluetoothGatt gatt = gattMap.get(address);
        return gatt != null && gatt.readRemoteRssi();
    }

    public synchronized void closeGatt(String address) {
        // Removed before closing, so a client is out of the map before it is closed.
        BluetoothGatt gatt = gattMap.remove(address);
        if (gatt != null) {
            gatt.close();
        }
    }

    /**
     * Only requests a disconnect: the client stays in gattMap until the callback's
     * handleDisconnect closes and removes it.
     */
    public void disconnectGatt(String address) {
        BluetoothGatt gatt = gattMap.get(address);
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void sendCommandTo(String address, String version) {
        byte[] command = CommandBuilder.buildQueryCommand(version);
        writeData(command, address);
    }

    public void sendSecondaryCommand(String address, String version) {
        byte[] command = CommandBuilder.buildResetCommand(version);
        writeData(command, address);
    }

    public void sendToggleCommand(boolean on, byte relayIndex, DeviceInfo info) {
        // on selects the switch-on command and off the switch-off command for relayIndex, both
        // built for the device's version.
        byte[] command = on ? CommandBuilder.buildSwitchCommand(info.getVersion(), relayIndex) :
                CommandBuilder.buildSwitchOffCommand(info.getVersion(), relayIndex);

        writeData(command, info.getName());
    }

    public void sendModeCommand(boolean enable, byte relayIndex, DeviceInfo info) {
        // enable selects the timer command and its opposite the timer-off command for relayIndex.
        byte[] command = enable ? CommandBuilder.buildTimerCommand(info.getVersion(), relayIndex) :
                CommandBuilder.buildTimerOffCommand(info.getVersion(), relayIndex);
        writeData(command, info.getName());
    }


    private void stopReconnectLoop() {
        // shutdownNow stops future ticks and interrupts a running one; nulling the field lets
        // startReconnectLoop create a fresh scheduler.
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(stateReceiver);
        stopReconnectLoop();
        // Drops pending stop-scan and connect messages and any delayed handshake runnables, so
        // the scan is stopped and each client closed here; its device counts as disconnected.
        handler.removeCallbacksAndMessages(null);
        bleManager.stopScan();
        synchronized (this) {
            // Iterates a copy because handleDisconnect removes each key through closeGatt.
            for (String address : new ArrayList<>(gattMap.keySet())) {
                handleDisconnect(gattMap.get(address), address);
            }
        }
        stopForeground(true);
        super.onDestroy();
    }

    private void startForegroundNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String channelID = getString(R.string.app_name);
        // Channels exist only from Android O; the channel id and its visible name both come from
        // app_name.
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelID, channelID, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(false);
            channel.enableLights(false);
            manager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(this, DeviceSaveActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelID);
        builder.setContentText(getString(R.string.app_notification))
                .setContentTitle(getString(R.string.app_name))
                .setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher);
        Notification baseInfo = builder.build();
        // These flags mark the notification as ongoing, so the user cannot clear it.
        baseInfo.flags = Notification.FLAG_ONGOING_EVENT;
        baseInfo.flags |= Notification.FLAG_NO_CLEAR;
        baseInfo.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(0x112, baseInfo);
    }

    private void subscribeNotifications(BluetoothGatt gatt) {
        if (gatt == null) {
            return;
        }
        // Tries the main service, then the alternate one. If neither exists, or the notify
        // characteristic is missing, the device stays connected without notifications.
        BluetoothGattService service = gatt.getService(BleUuids.serviceUuid);
        if (service == null) {
            service = gatt.getService(BleUuids.altServiceUuid);
            if (service == null) return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleUuids.notifyCharUuid);
        if (characteristic == null) {
            return;
        }

        setNotification(gatt, characteristic, true);
    }

    /**
     * The descriptor write happens only for notifyCharUuid. For other characteristics, only the
     * local notification flag changes.
     */
    private void setNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable) {
        gatt.setCharacteristicNotification(characteristic, enable);
        if (BleUuids.notifyCharUuid.equals(characteristic.getUuid())) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleUuids.descriptorUuid);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Writes without response, then sleeps 100 ms while still holding the lock, so consecutive
     * writeData calls from any thread are spaced at least 100 ms apart. A missing client, service
     * or characteristic drops the data without any report.
     */
    public synchronized void writeData(byte[] data, String address) {
        BluetoothGatt gatt = gattMap.get(address);
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(BleUuids.serviceUuid);
        if (service == null) {
            service = gatt.getService(BleUuids.altServiceUuid);
            if (service == null) return;
        }
        // Writes target writeCharUuid, while subscribeNotifications enables notifications on
        // notifyCharUuid.
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleUuids.writeCharUuid);
        if (characteristic == null) {
            return;
        }
        characteristic.setValue(data);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        gatt.writeCharacteristic(characteristic);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup and write as writeData, but it returns at once, so back-to-back calls are not
     * spaced.
     */
    public synchronized void writeDataNoDelay(byte[] data, String address) {
        BluetoothGatt gatt = gattMap.get(address);
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(BleUuids.serviceUuid);
        if (service == null) {
            service = gatt.getService(BleUuids.altServiceUuid);
            if (service == null) return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleUuids.writeCharUuid);
        if (characteristic == null) {
            return;
        }
        characteristic.setValue(data);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        gatt.writeCharacteristic(characteristic);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, START_FLAG_RETRY, startId);
    }

    /**
     * 绑定服务
     */
    private final IBinder binder = new LocalBinder();
    private ServiceHandler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Returned from onBind so that in-process clients can call the service's public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * Runs scan stops (what 1) and connects (what 2, with the address in obj) on the looper of the
     * thread that created it; other codes are ignored.
     */
    private static class ServiceHandler extends Handler {
        private final WeakReference<BluetoothLeService> serviceRef;
        private BluetoothLeService service;

        ServiceHandler(BluetoothLeService service) {
            this.serviceRef = new WeakReference<>(service);
            this.service = serviceRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            if (service == null) {
                return;
            }
            if (msg.what == 1) {
                service.stopScan();
            } else if (msg.what == 2) {
                service.connect((String) msg.obj);
            }
        }
    }

    public void setAdvertisementListener(AdvertisementListener listener) {
        this.advertisementListener = listener;
    }


    public void setGattListener(GattListener listener) {
        this.gattListener = listener;
    }

    /**
     * Receives every advertisement that passes the byte check in onScanResult, before the connect
     * decision.
     */
    public interface AdvertisementListener {

        void onAdvertisement(BluetoothDevice device, int rssi, byte[] scanRecord);
    }

    /**
     * onConnected fires after service discovery and onDisconnected after teardown. onDataReceived
     * fires for every notification, and onRssiRead only for successful reads.
     */
    public interface GattListener {

        void onConnected(String address, BluetoothDevice device);

        void onDisconnected(String address, BluetoothDevice device);

        void onDataReceived(String address, byte[] value, BluetoothDevice device);

        void onRssiRead(String address, int rssi, BluetoothDevice device);
    }
}
