/*
 * A bound Android service that connects the phone to Wi-Fi switch and gateway devices by two
 * routes: UDP directly on the local network, and a TCP link through a server host. Command methods
 * build device payloads. They send them over TCP when a device is marked isNetWork, and otherwise
 * over UDP with timed retries in sendWithRetry; when the UDP retries run out, the device moves to
 * the TCP route. Replies from both routes arrive through RxBus at one consumer, which updates the
 * shared WifiBean entries in app.wifiBeans and passes the split reply fields to the single
 * ResultCallback. A connectivity receiver starts and stops the scheduler that polls devices every
 * minute and sends a TCP keep-alive every 30 seconds.
 */
package com.dallarex.ahome.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.dallarex.ahome.application.MyApplication;
import com.dallarex.ahome.beans.GatewayNode;
import com.dallarex.ahome.beans.SetTimeBean;
import com.dallarex.ahome.net.socket.TcpClient;
import com.dallarex.ahome.net.socket.UdpSender;
import com.dallarex.ahome.net.bus.RxBus;
import com.dallarex.ahome.util.ClickUtils;
import com.dallarex.ahome.util.DeviceProtocol;
import com.dallarex.ahome.util.Logger;
import com.dallarex.ahome.util.PrefsUtils;
import com.dallarex.ahome.util.RxSchedulers;
import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.ble.BleCommands;
import com.dallarex.swdevice.wifi.WifiBean;
import com.dallarex.swdevice.wifi.WifiCommands;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WifiSocketService extends Service {

    /**
     * Used only to check that Wi-Fi is on and to read the phone's IP for the broadcast search.
     */
    private WifiManager wifiManager;
    /**
     * Holds the wifiBeans map, keyed by device MAC, which every handler here reads and changes,
     * and the phoneId that goes into each TCP payload.
     */
    private MyApplication app;
    /**
     * Created by startHeartbeat, then shut down and set to null by stopHeartbeat, so null means
     * neither polling nor keep-alive is running.
     */
    private ScheduledExecutorService scheduler;
    /**
     * TCP、UDP帧序号生成
     */
    private Random random = new Random();
    /**
     * 是否轮询wifi设备
     */
    private boolean polling = true;
    /**
     * Runs on a scheduler thread every 60 seconds: it marks all devices unreachable, broadcasts a
     * search, waits, then sends a TCP handshake to every device that has not answered.
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // When polling is off, the scheduled run does nothing, but the keep-alive task keeps
            // sending.
            if (polling) {
                int size = app.wifiBeans.size();
                if (size == 0) {
                    return;
                }
                Collection<WifiBean> collection = app.wifiBeans.values();
                //重置isConnectState  为false
                for (WifiBean wifi : collection) {
                    // Cleared first, so only devices whose UDP or TCP replies set the flag back to
                    // true in subscribeMessages count as reachable afterwards.
                    wifi.isConnectState = false;
                }

                searchDevices();
                try {
                    // Gives replies to the broadcast one second to arrive before deciding which
                    // devices are missing; the search's own UDP retries keep running on the
                    // handler meanwhile.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // The interrupt comes from shutdownNow in stopHeartbeat, and the run ends at
                    // once without any handshakes.
                    return;
                }
                //握手
                for (WifiBean wifi : collection) {
                    if (!wifi.isConnectState) {
                        // Devices that were silent on the local network are tried through the TCP
                        // route instead, with 50 ms between frames.
                        sendHandshake(wifi.realmGet$mac());
                        try {
                            Thread.sleep(50L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }


            }
        }
    };
    /**
     * The RxBus subscription made by subscribeMessages, disposed in onDestroy.
     */
    private Disposable subscription;
    /**
     * The one listener for all results. While it is null, no reports go out and sendWithRetry
     * skips its give-up handling.
     */
    private ResultCallback callback;
    /**
     * Created on the thread that builds the service, which for a Service is the main thread, so
     * all UDP retry tasks run there one at a time.
     */
    private Handler handler = new Handler();
    /**
     * Maps a command name to its current retry task. There is one entry per name, so two commands
     * with the same name never retry together. It is synchronized because both the reply consumer
     * and the handler change it.
     */
    private Map<String, Runnable> pendingTasks = Collections.synchronizedMap(new ArrayMap<String, Runnable>());
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        // Remembers the last state seen, so repeated "available" broadcasts do not reconnect or
        // restart anything.
        private boolean connected = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (this) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    ConnectivityManager manager =
                            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                    // Only the change from offline to online acts here, and this is the only place
                    // startHeartbeat is called.
                    if (!connected && activeNetwork != null && activeNetwork.isAvailable()) {
                        connected = true;
                        if (TcpClient.isClosed()) {
                            TcpClient.connect();
                        }
                        startHeartbeat();
                    } else if (activeNetwork == null || !activeNetwork.isAvailable()) {
                        // Any broadcast without an available network closes the TCP link and the
                        // scheduler and marks every device unreachable. The listener is then told
                        // with an empty MAC and Off_the_net in parts[3].
                        TcpClient.close();
                        connected = false;
                        stopHeartbeat();
                        for (WifiBean wifi : app.wifiBeans.values()) {
                            wifi.isConnectState = false;
                        }
                        if (callback != null) {
                            callback.onResult("", new String[]{"", "", "Cmd", "Off_the_net", ""});
                        }
                    }
                }
            }
        }
    };

    private final IBinder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        app = (MyApplication) getApplication();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered before the clients start; heartbeat and polling begin only when this receiver
        // first sees an available network.
        registerReceiver(connectivityReceiver, intentFilter);
        //初始化套接字客户端
        initClients();
    }

    /**
     * The TCP link is opened right away, without waiting for the receiver, and the reply
     * subscription is made after both clients are set up.
     */
    private void initClients() {
        TcpClient.init();
        TcpClient.connect();
        UdpSender.init();
        subscribeMessages();
    }

    /**
     * UDP、TCP消息接收
     */
    private void subscribeMessages() {
        // One consumer handles both routes: byte arrays are TCP frames and strings are UDP replies
        // already in text form, as the log labels show.
        subscription = RxBus.getInstance()
                .observe(Object.class).compose(RxSchedulers.<Object>ioMainTransformer())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (o instanceof byte[]) {
                            byte[] bytes = (byte[]) o;
                            // Frames of 13 bytes or fewer are dropped, which also keeps the reads
                            // of bytes 12 and 13 below in range.
                            if (bytes.length <= 13) {
                                return;
                            }
                            // A frame with 122 in both bytes 12 and 13 is reported as a command
                            // result when byte 11 is 0 or 2, and in every case handling stops
                            // here.
                            if (bytes[12] == bytes[13] && bytes[12] == 122) {
                                if (bytes[11] == 0
                                        || bytes[11] == 2) {
                                    reportCommandResult(bytes);
                                }
                                return;
                            }
                            // An 18-byte frame with 0x03 in byte 4 is reported too, but unlike the
                            // case above it then goes on to the length check.
                            if (bytes.length == 18) {
                                if (bytes[4] == 0x03) {
                                    reportCommandResult(bytes);
                                }
                            }
                            // Bytes 2 and 3 hold a big-endian length that is 2 more than the frame
                            // size. Example: 0x00 and 0x28 give 40, minus 2 is 38, so the frame
                            // must be exactly 38 bytes.
                            int len = (bytes[2] & 0xff) * 256 + (bytes[3] & 0xff);
                            len -= 2;
                            if (bytes.length != len || len < 15) {
                                return;
                            }
                            // The text starts at byte 11 and is len - 15 bytes long. For a 38-byte
                            // frame that is 23 bytes, bytes 11 to 33, which leaves 11 header bytes
                            // and 4 trailing bytes out.
                            int temp = len - 15;
                            byte[] dataBytes = new byte[temp];
                            System.arraycopy(bytes, 11, dataBytes, 0, dataBytes.length);
                            String result = new String(dataBytes);
                            Logger.log("TCP: " + result);
                            // Prefixing the server host and 6978 gives the text the same field
                            // layout as a UDP reply, where parts[0] is the address and parts[1]
                            // the port. Example: a%Open%AABBCCDDEEFF becomes
                            // host%6978%a%Open%AABBCCDDEEFF, so parts[3] is Open and parts[4] is
                            // the MAC.
                            result = PrefsUtils.getServerHost(getApplicationContext()) + "%6978%" + result;
                            String[] parts = result.split("%");
                            if (parts.length <= 4) {
                                return;
                            }
                            String mac = parts[4];
                            // A 13-character MAC field is cut to its first 12 characters, and
                            // parts[4] is updated so the listener sees the same value.
                            if (mac.length() == 13) {
                                mac = mac.substring(0, 12);
                                parts[4] = mac;
                            }
                            // The MAC is matched in upper case here; frames for unknown devices
                            // are dropped without a callback.
                            WifiBean wifi = app.wifiBeans.get(mac.toUpperCase());
                            if (wifi == null) {
                                return;
                            }
                            switch (parts[3]) {
                                case "Search":
                                    // A search answered over TCP marks the device as reached
                                    // through the server, so later commands go by sendPacket, and
                                    // the stored host and port 6978 stand in for its address.
                                    wifi.isNetWork = true;
                                    wifi.ip = PrefsUtils.getServerHost(getApplicationContext());
                                    wifi.port = 6978;
                                    wifi.isConnectState = true;
                                    // Hardware and firmware are read only when more than 8 fields
                                    // arrived; a parts[5] of 1 means the first switch model is on.
                                    if (parts.length > 8) {
                                        wifi.hardware = parts[7];
                                        wifi.firmwareVersion = parts[8];
                                        if (wifi.realmGet$models().size() > 0) {
                                            SwitchModel switchModel = (SwitchModel) wifi.realmGet$models().get(0);
                                            switchModel.realmSet$switchState("1".equals(parts[5]));
                                        }
                                    }
                                    break;
                                case "Open":
                                    wifi.isConnectState = true;
                                    // Only the first model in the device's list tracks the switch
                                    // state.
                                    if (wifi.realmGet$models().size() > 0) {
                                        SwitchModel switchOnModel = (SwitchModel) wifi.realmGet$models().get(0);
                                        switchOnModel.realmSet$switchState(true);
                                    }
                                    break;
                                case "Close":
                                    wifi.isConnectState = true;
                                    if (wifi.realmGet$models().size() > 0) {
                                        SwitchModel switchOffModel = (SwitchModel) wifi.realmGet$models().get(0);
                                        switchOffModel.realmSet$switchState(false);
                                    }
                                    break;
                            }
                            // Every TCP reply for a known device is passed on, including commands
                            // this switch does not handle.
                            if (callback != null) {
                                callback.onResult(mac, parts);
                            }
                        } else if (o instanceof String) {
                            Logger.log("UDP: " + o.toString());
                            final String[] parts = o.toString().split("%");
                            if (parts.length <= 4) {
                                return;
                            }
                            String mac = parts[4];
                            if (mac.length() == 13) {
                                mac = mac.substring(0, 12);
                                parts[4] = mac;
                            }
                            // Unlike the TCP branch, the MAC is looked up exactly as received,
                            // without upper-casing.
                            final WifiBean wifi = app.wifiBeans.get(mac);
                            if (wifi != null) {
                                // Any UDP reply shows the device is reachable on the local
                                // network, so it moves back to the UDP route.
                                wifi.isConnectState = true;
                                wifi.isNetWork = false;
                            }
                            // The reply's command name finds the retry task that sendWithRetry
                            // filed under the same name; it is taken out of the map whichever
                            // command this is.
                            final Runnable task = pendingTasks.remove(parts[3]);
                            switch (parts[3]) {
                                case "Open":
                                    // Stops the retries of the matching command; when no task was
                                    // filed under that name there is nothing to cancel.
                                    handler.removeCallbacks(task);
                                    if (wifi != null && wifi.realmGet$models().size() > 0) {
                                        SwitchModel switchModel = (SwitchModel) wifi.realmGet$models().get(0);
                                        switchModel.realmSet$switchState(true);
                                    }
                                    break;
                                case "Close":
                                    handler.removeCallbacks(task);
                                    if (wifi != null) {
                                        wifi.isConnectState = true;
                                        if (wifi.realmGet$models().size() > 0) {
                                            SwitchModel switchModel = (SwitchModel) wifi.realmGet$models().get(0);
                                            switchModel.realmSet$switchState(false);
                                        }
                                    }
                                    break;
                                // Search replies do not stop the broadcast retries, so an answer
                                // from one device leaves the search going for the others.
                                case "Search":
                                    // Only a 10-field reply updates the device; here parts[0] and
                                    // parts[1] are the device's own address and port, which later
                                    // UDP sends use.
                                    if (parts.length == 10 && wifi != null) {
                                        wifi.ip = parts[0];
                                        wifi.port = Integer.valueOf(parts[1]);
                                        wifi.hardware = parts[7];
                                        wifi.firmwareVersion = parts[8];
                                        if (wifi.realmGet$models().size() > 0) {
                                            SwitchModel switchModel = (SwitchModel) wifi.realmGet$models().get(0);
                                            switchModel.realmSet$switchState("1".equals(parts[5]));
                                        }
                                    }
                                    break;
                                default:
                                    handler.removeCallbacks(task);
                                    break;
                            }
                            // UDP replies reach the listener even when the MAC is not in the map.
                            if (callback != null) {
                                callback.onResult(mac, parts);
                            }
                        }
                    }
                });
    }

    /**
     * Bytes 5 to 10 hold the device MAC as six raw bytes, which become 12 hex characters,
     * upper-cased to match the map keys. The device is marked unreachable. The listener gets a
     * built five-field array whose parts[3] is Search when the whole frame, read as text, contains
     * that word, and error otherwise.
     */
    private void reportCommandResult(byte[] bytes) {
        String result = new String(bytes);
        byte[] bytesMac = new byte[6];
        System.arraycopy(bytes, 5, bytesMac, 0, bytesMac.length);
        String mac = ClickUtils.bytesToHex(bytesMac);
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        mac = mac.toUpperCase();
        WifiBean wifi = app.wifiBeans.get(mac);
        if (wifi == null) {
            return;
        }
        wifi.isConnectState = false;
        if (!TextUtils.isEmpty(result) && result.contains("Search")) {
            if (callback != null) {
                callback.onResult(mac, new String[]{wifi.ip, String.valueOf(wifi.port), "Cmd", "Search", wifi.realmGet$mac()});
            }
            return;
        }
        if (callback != null) {
            callback.onResult(mac, new String[]{wifi.ip, String.valueOf(wifi.port), "Cmd", "error", wifi.realmGet$mac()});
        }
    }

    /**
     * Does nothing while a scheduler exists, so repeated online broadcasts cannot add tasks. The
     * poll first runs 2 s after start and then every 60 s. A keep-alive frame of type 0x02 with no
     * payload goes out 3 s after start and then every 30 s. With two threads, a sleeping poll does
     * not delay the keep-alive.
     */
    private void startHeartbeat() {
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(2);
            scheduler.scheduleAtFixedRate(pollTask, 2, 60, TimeUnit.SECONDS);
            scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // random.nextInt(1000) gives a sequence number from 0 to 999; java.util.Random
                    // may be shared by the pool threads.
                    TcpClient.send(DeviceProtocol.buildFrame((byte) 0x02, new byte[0], random.nextInt(1000)));
                }
            }, 3, 30, TimeUnit.SECONDS);
        }
    }

    /**
     * Turns only the device poll on or off; the keep-alive frames and the scheduler keep running.
     */
    public void setPolling(boolean polling) {
        this.polling = polling;
    }

    /**
     * Sends one UDP search, three times 450 ms apart, to port 10003 at the broadcast address that
     * ClickUtils.toBroadcastAddress derives from the phone's Wi-Fi IP. The temporary WifiBean is
     * not in app.wifiBeans; replies update the real entries through the UDP branch of
     * subscribeMessages. Nothing is sent while Wi-Fi is off.
     */
    public void searchDevices() {
        if (!wifiManager.isWifiEnabled()) {
            return;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        WifiBean wifi = new WifiBean();
        wifi.ip = ClickUtils.toBroadcastAddress(wifiInfo.getIpAddress());
        wifi.port = 10003;
        sendWithRetry(wifi, WifiCommands.searchAll(),
                "Search", 3);
    }

    /**
     * Always goes over TCP as frame type 3, whatever route the device is set to, and the answers
     * come back through the TCP branch.
     */
    public void sendHandshake(String mac) {
        sendPacket(3, mac, WifiCommands.search(mac));
    }

    /**
     * The payload is the device MAC, then the phone id, then the control bytes. A 12-hex MAC and
     * the 12 hex characters taken from phoneId each become 6 bytes, so the control bytes start at
     * offset 12. phoneId must have at least 12 characters or substring throws. Sent only over TCP,
     * without retry.
     */
    public void sendPacket(int no, String mac, byte[] bytesControl) {
        byte[] bytesMac = ClickUtils.hexToBytes(mac);
        String phoneId = app.phoneId.substring(0, 12);
        byte[] bytesApp = ClickUtils.hexToBytes(phoneId);
        byte[] bytesPacket = new byte[bytesMac.length + bytesControl.length + bytesApp.length];
        System.arraycopy(bytesMac, 0, bytesPacket, 0, bytesMac.length);
        System.arraycopy(bytesApp, 0, bytesPacket, bytesMac.length, bytesApp.length);
        System.arraycopy(bytesControl, 0, bytesPacket, bytesMac.length + bytesApp.length, bytesControl.length);
        TcpClient.send(DeviceProtocol.buildFrame((byte) no, bytesPacket, random.nextInt(1000)));
    }

    /**
     * Works like the other command methods: a device marked isNetWork gets one TCP frame of type
     * 0x03, and any other device gets UDP retries filed under the command name. The gateway is
     * looked up by the MAC as given, and nothing is sent if it is not in the map.
     */
    public void addSonDevice(String gatewayMac, String sonMac) {
        WifiBean wifi = app.wifiBeans.get(gatewayMac);
        if (wifi == null) {
            return;
        }
        byte[] bytesControl = BleCommands.addSonBle(gatewayMac, sonMac, wifi.firmwareVersion);
        if (wifi.isNetWork) {
            sendPacket(0x03, gatewayMac, bytesControl);
        } else {
            sendWithRetry(wifi, bytesControl, "AddSonBle", 3);
        }
    }

    /**
     * The firmware version goes into the command, so it should already be known from an earlier
     * search reply.
     */
    public void searchSonDevices(String gatewayMac) {
        WifiBean wifi = app.wifiBeans.get(gatewayMac);
        if (wifi == null) {
            return;
        }
        byte[] bytesControl = BleCommands.searchSonBle(gatewayMac, wifi.firmwareVersion);
        if (wifi.isNetWork) {
            sendPacket(0x03, gatewayMac, bytesControl);
        } else {
            sendWithRetry(wifi, bytesControl, "SearchSonBle", 3);
        }
    }

    /**
     * When its UDP retries go unanswered, the result is reported as Search rather than error, and
     * the gateway is not moved to TCP.
     */
    public void phoneScanSonDevices(String gatewayMac) {
        WifiBean wifi = app.wifiBeans.get(gatewayMac);
        if (wifi == null) {
            return;
        }
        byte[] bytesControl = BleCommands.phoneScanSonBle(gatewayMac, wifi.firmwareVersion);
        if (wifi.isNetWork) {
            sendPacket(0x03, gatewayMac, bytesControl);
        } else {
            sendWithRetry(wifi, bytesControl, "PhoneScanSonBle", 3);
        }
    }

    /**
     * Unlike the other gateway commands, no firmware version is passed.
     */
    public void removeSonDevice(GatewayNode node) {
        WifiBean wifi = app.wifiBeans.get(node.getGatewayMac());
        if (wifi == null) {
            return;
        }
        byte[] bytesControl = BleCommands.delSonBle(node.getGatewayMac(), node.getGatewayNodeMac());
        if (wifi.isNetWork) {
            sendPacket(0x03, node.getGatewayMac(), bytesControl);
        } else {
            sendWithRetry(wifi, bytesControl, "DelSonBle", 3);
        }
    }

    /**
     * Builds the node MAC bytes, the service UUID bytes, two bytes from hex FFF1, one length byte
     * and the data, then passes all of it as hex text to BleCommands.controlBle. Example: a 12-hex
     * node MAC and a 4-hex UUID give 6 and 2 bytes, so FFF1 sits at bytes 8 and 9, the length at
     * byte 10 and the data from byte 11.
     */
    public void sendBleControl(String serviceUuid, byte[] bytesData, String gatewayMac,
                               String nodeMac) {
        WifiBean wifi = app.wifiBeans.get(gatewayMac);
        if (wifi == null) {
            return;
        }
        byte[] uuidBytes = ClickUtils.hexToBytes(serviceUuid);
        byte[] charBytes = ClickUtils.hexToBytes("FFF1");
        byte[] nodeMacBytes = ClickUtils.hexToBytes(nodeMac);
        byte[] bytes = new byte[nodeMacBytes.length + uuidBytes.length
                + charBytes.length + 1 + bytesData.length];
        System.arraycopy(nodeMacBytes, 0, bytes, 0, nodeMacBytes.length);
        System.arraycopy(uuidBytes, 0, bytes, nodeMacBytes.length, uuidBytes.length);
        System.arraycopy(charBytes, 0, bytes, nodeMacBytes.length + uuidBytes.length, charBytes.length);
        // The length is cast to one byte, so data longer than 255 bytes wraps: a length of 300 is
        // stored as 44.
        bytes[nodeMacBytes.length + uuidBytes.length + charBytes.length] = (byte) bytesData.length;
        System.arraycopy(bytesData, 0, bytes, nodeMacBytes.length + uuidBytes.length
                + charBytes.length + 1, bytesData.length);
        String controlData = ClickUtils.bytesToHex(bytes);
        if (TextUtils.isEmpty(controlData)) {
            return;
        }
        byte[] controlBle = BleCommands.controlBle(controlData, gatewayMac);
        if (wifi.isNetWork) {
            sendPacket(0x03, gatewayMac, controlBle);
        } else {
            sendWithRetry(wifi, controlBle, "ControlBle", 3);
        }
    }

    /**
     * The UDP retries are filed under Open or Close, the same names a UDP reply carries in
     * parts[3], so a matching reply stops them.
     */
    public void switchDevice(WifiBean wifi, boolean isOpen) {
        byte[] bytesControl = WifiCommands.switchPower(isOpen, wifi.realmGet$mac());
        if (wifi.isNetWork) {
            sendPacket(0x03, wifi.realmGet$mac(), bytesControl);
        } else {
            if (isOpen) {
                sendWithRetry(wifi, bytesControl, "Open", 3);
            } else {
                sendWithRetry(wifi, bytesControl, "Close", 3);
            }
        }
    }

    public void queryTimer(WifiBean wifi) {
        byte[] bytesControl = WifiCommands.getTimer(wifi.realmGet$mac());
        if (wifi.isNetWork) {
            sendPacket(0x03, wifi.realmGet$mac(), bytesControl);
        } else {
            sendWithRetry(wifi, bytesControl, "GetTimer", 3);
        }
    }

    /**
     * The SetTimeBean fields are passed in the order WifiCommands.configTimer takes them; nothing
     * is checked here.
     */
    public void configTimer(WifiBean wifi, SetTimeBean timerSetTime) {
        byte[] bytesControl = WifiCommands.configTimer(wifi.realmGet$mac(),
                timerSetTime.getIndex(),
                timerSetTime.getWifiSweekday(),
                timerSetTime.getTimingMode(),
                timerSetTime.getOpenTimeHour(),
                timerSetTime.getOpenTimeMinutes(),
                timerSetTime.getCloseTimeHour(),
                timerSetTime.getCloseTimeMinutes());
        if (wifi.isNetWork) {
            sendPacket(0x03, wifi.realmGet$mac(), bytesControl);
        } else {
            sendWithRetry(wifi, bytesControl, "CfgTimer", 3);
        }
    }

    public void deleteTimer(WifiBean wifi, int index) {
        byte[] bytesControl = WifiCommands.delTimer(wifi.realmGet$mac(), index);
        if (wifi.isNetWork) {
            sendPacket(0x03, wifi.realmGet$mac(), bytesControl);
        } else {
            sendWithRetry(wifi, bytesControl, "DelTimer", 3);
        }
    }

    /**
     * Over UDP the retry name is Power, so only a reply with Power in parts[3] stops the retries
     * early.
     */
    public void sendPower(WifiBean wifi) {
        byte[] bytesControl = WifiCommands.getPower(wifi.realmGet$mac());
        if (wifi.isNetWork) {
            sendPacket(0x03, wifi.realmGet$mac(), bytesControl);
        } else {
            sendWithRetry(wifi, bytesControl, "Power", 3);
        }
    }

    public void clearPowerValue(WifiBean wifi) {
        byte[] bytesControl = WifiCommands.clearPowerValue(wifi.realmGet$mac());
        if (wifi.isNetWork) {
            sendPacket(0x03, wifi.realmGet$mac(), bytesControl);
        } else {
            sendWithRetry(wifi, bytesControl, "ClearPowerValue", 3);
        }
    }

    public void renameDevice(WifiBean wifi) {
        byte[] bytesControl = WifiCommands.rename(wifi.realmGet$mac(), wifi.realmGet$name());
        if (wifi.isNetWork) {
            sendPacket(0x03, wifi.realmGet$mac(), bytesControl);
        } else {
            sendWithRetry(wifi, bytesControl, "Rename", 3);
        }
    }

    /**
     * Only one UDP attempt is made. When it goes unanswered, sendWithRetry reports nothing and the
     * route stays as it was.
     */
    public void startOta(WifiBean wifi) {
        byte[] bytesControl = WifiCommands.startOta(wifi.realmGet$mac());
        if (wifi.isNetWork) {
            sendPacket(0x03, wifi.realmGet$mac(), bytesControl);
        } else {
            sendWithRetry(wifi, bytesControl, "OTA", 1);
        }
    }

    /**
     * Only one UDP attempt is made, and an unanswered one is reported as Search, not error.
     */
    public void setupRtc(WifiBean wifi) {
        byte[] bytesControl = WifiCommands.setupRtc(wifi.realmGet$mac());
        if (wifi.isNetWork) {
            sendPacket(0x03, wifi.realmGet$mac(), bytesControl);
        } else {
            sendWithRetry(wifi, bytesControl, "SetupRTC", 1);
        }
    }

    /**
     * Each run sends once and reposts itself 450 ms later with cmd as its token. With retries at
     * 3, sends go out at 0, 450 and 900 ms, and the fourth run at 1350 ms gives up; with retries
     * at 1 it gives up at 450 ms.
     */
    public void sendWithRetry(final WifiBean wifi, final byte[] bytesData, final String cmd,
                              final int retries) {
        Runnable task = new Runnable() {
            int attempts = 0;

            @Override
            public void run() {
                if (++attempts <= retries) {
                    if (!"0.0.0.0".equals(wifi.ip)) {
                        UdpSender.send(bytesData, wifi.ip, wifi.port);
                    }
                    handler.postAtTime(this, cmd, SystemClock.uptimeMillis() + 450);
                } else {
                    pendingTasks.remove(cmd);
                    // All give-up handling, the TCP fallback included, happens only while a
                    // callback is set.
                    if (callback != null) {
                        // These three commands report Search and leave the route unchanged.
                        if (cmd.equals("Search") || cmd.equals("SetupRTC") || cmd.equals("PhoneScanSonBle")) {
                            callback.onResult(wifi.realmGet$mac(), new String[]{wifi.ip, String.valueOf(wifi.port), "Cmd", "Search", wifi.realmGet$mac()});
                        } else if (!cmd.equals("OTA")) {
                            // UDP got no answer: fall back to the TCP route
                            wifi.isNetWork = true;
                            // isNetWork was set just before this line, so later command methods
                            // also take the TCP route for this device.
                            sendPacket(0x03, wifi.realmGet$mac(), bytesData);
                            // The device is marked unreachable until a handshake reply over TCP
                            // sets isConnectState back to true.
                            wifi.isConnectState = false;
                            callback.onResult(wifi.realmGet$mac(), new String[]{wifi.ip, String.valueOf(wifi.port), "Cmd", "error", wifi.realmGet$mac()});
                            sendHandshake(wifi.realmGet$mac());
                        }
                    }
                }
            }
        };
        // the new task takes the place of a pending one of the same kind, which stops retrying
        handler.removeCallbacks(pendingTasks.put(cmd, task));
        // The first attempt is deferred to the handler's next turn, even when the caller is
        // already on the main thread.
        handler.post(task);
    }

    /**
     * shutdownNow interrupts a running poll, which ends at its next sleep. Setting the field to
     * null lets startHeartbeat build a new scheduler when the network returns.
     */
    private void stopHeartbeat() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down what onCreate and the receiver set up: the scheduler, both sockets, the
        // receiver and the RxBus subscription.
        stopHeartbeat();
        TcpClient.close();
        UdpSender.close();
        unregisterReceiver(connectivityReceiver);
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, Service.START_NOT_STICKY, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder only hands back this instance, so it serves clients in the same process.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setCallback(ResultCallback listener) {
        this.callback = listener;
    }

    public class LocalBinder extends Binder {

        public WifiSocketService getService() {
            return WifiSocketService.this;
        }
    }

    /**
     * parts always has at least five fields: the address, the port, a third field, the command or
     * status in parts[3] and the MAC in parts[4]. Built results use Cmd as the third field and
     * Search, error or Off_the_net as the status.
     */
    public interface ResultCallback {

        void onResult(String mac, String[] parts);
    }
}
