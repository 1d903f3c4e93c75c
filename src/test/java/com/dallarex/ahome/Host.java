/*
 * Builds the surroundings the app meets in Robolectric tests. start() launches the ApiServer and a
 * WifiNetwork with its cloud side, stores the server's address in the "server_host" setting, makes
 * the shadow Wi-Fi report the phone's LAN address and turns Bluetooth on. It then creates both
 * services and registers their binders, so the app's bindService calls receive them. Tests move
 * time with idle (the looper's clock only) or pass (real sleep plus looper) and must end with
 * close(), through try-with-resources or an @After. close() destroys the services, ends the cloud
 * link's threads and stops the network and server.
 */
package com.dallarex.ahome;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dallarex.ahome.net.socket.TcpClient;
import com.dallarex.ahome.service.BluetoothLeService;
import com.dallarex.ahome.service.WifiSocketService;
import com.dallarex.ahome.util.DeviceProtocol;
import com.dallarex.ahome.util.PrefsUtils;
import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.ble2.DeviceInfo;
import com.squareup.leakcanary.internal.LeakCanaryInternals;

import io.netty.bootstrap.Bootstrap;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;

import sim.server.ApiServer;
import sim.wifi.WifiNetwork;

/**
 * The machine around the app in tests and the start: the stand-in server (the "server_host"
 * setting points at it), a simulated Wi-Fi LAN with the cloud's end, the phone on that LAN,
 * Bluetooth on, tones that play, the app's permissions granted and its two services ready to bind,
 * as the system would create them. Loopback addresses only.
 */
public final class Host implements AutoCloseable {
    /**
     * The address ApiServer.start returned; api() uses it as the host on port 8066.
     */
    public final String server;
    public final WifiNetwork lan;
    public BluetoothLeService bleService;
    public WifiSocketService wifiService;
    /**
     * Fixed slots: 0 holds BluetoothLeService and 1 holds WifiSocketService. close() destroys
     * every slot, so start() fills both before it hands the Host out.
     */
    private final ServiceController<?>[] services = new ServiceController<?>[2];

    /**
     * Only start() builds a Host, so every instance has its servers running and both services
     * created.
     */
    private Host(String server, WifiNetwork lan) {
        this.server = server;
        this.lan = lan;
    }

    public static Host start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String server = ApiServer.start(null);
        // Stored before the services below are created, so reads of this setting from their
        // creation onward see the new server.
        PrefsUtils.putValue(app, "server_host", server);
        WifiNetwork lan = WifiNetwork.start();
        lan.startCloud(server);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The phone's address comes from the simulated LAN, so the app finds itself on the same
        // subnet as the LAN's devices.
        shadowOf(wifi).setInetAddress(InetAddress.getByName(lan.phoneIp()));
        // With this connection info, WifiManager.getConnectionInfo() on the app's context reports
        // the address set above.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the app's tones play for a tenth of a second; unbinding a service does not call
        // onServiceDisconnected, as on Android
        ShadowMediaPlayer.setMediaInfoProvider(tone -> new ShadowMediaPlayer.MediaInfo(100, 0));
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        // Granted up front, so the app's runtime permission checks pass without a prompt that no
        // test could answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        Host host = new Host(server, lan);
        // Each service is created and its binder registered before the fields below cast the
        // controllers' instances to their types.
        host.services[0] = bindable(app, BluetoothLeService.class);
        host.services[1] = bindable(app, WifiSocketService.class);
        host.bleService = (BluetoothLeService) host.services[0].get();
        host.wifiService = (WifiSocketService) host.services[1].get();
        return host;
    }

    private static ServiceController<?> bindable(Context app, Class<? extends Service> type) {
        // create() runs onCreate. onBind(null) is then called once, and bindService for an intent
        // naming this component gets that same binder every time.
        ServiceController<? extends Service> service = Robolectric.buildService(type).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, type), new ComponentName(app, type), service.get().onBind(null));
        return service;
    }

    /** Runs the main looper for that long, as the clock goes. */
    public static void idle(long millis) {
        // Only the looper's clock moves and due tasks run on this thread; no real time passes, so
        // work on other threads does not advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** One form posted to the stand-in server, as the app posts it; returns the reply's body. */
    public String api(String path, String form) throws IOException {
        // Calling getOutputStream after setDoOutput(true) makes the request a POST. The form goes
        // to index.php on port 8066 of the server address.
        HttpURLConnection http = (HttpURLConnection) new URL("http://" + server + ":8066/index.php/" + path).openConnection();
        http.setDoOutput(true);
        // The body stream is closed before the reply is read, which completes the request.
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole body as one token. An empty body
            // makes next() throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    /** A switch device as BleBindActivity makes one, with switches of these names; not stored yet. */
    public static DeviceInfo switchDevice(String mac, String name, String version, String... switchNames) {
        DeviceInfo device = DeviceProtocol.createSwitchDevice(name, mac);
        device.setVersion(version);
        device.setEnabled(true);
        for (int i = 0; i < switchNames.length; i++) {
            SwitchModel model = new SwitchModel();
            model.realmSet$deviceAddress(mac);
            // Ids start at 1: for names {"A", "B"}, A gets switch_id 1 and B gets switch_id 2.
            model.realmSet$switch_id(i + 1);
            model.realmSet$switchName(switchNames[i]);
            device.getSwitches().add(model);
        }
        return device;
    }

    /** The same with the app's default switch names. */
    public static DeviceInfo switchDevice(String mac, String name, String version, int switches) {
        // Only three default names exist, so switches above 3 throw
        // ArrayIndexOutOfBoundsException; 0 gives a device with no switches.
        int[] names = {R.string.switch1, R.string.switch2, R.string.switch3};
        String[] switchNames = new String[switches];
        for (int i = 0; i < switches; i++) {
            switchNames[i] = RuntimeEnvironment.getApplication().getString(names[i]);
        }
        return switchDevice(mac, name, version, switchNames);
    }

    /** Lets the stand-ins answer: the wall clock and the main looper's clock go on together. */
    public static void pass(long millis) throws InterruptedException {
        // Runs in 20 ms steps, and a millis value that is not a multiple of 20 rounds up: pass(50)
        // runs 3 steps, 60 ms of each clock.
        for (long t = 0; t < millis; t += 20) {
            Thread.sleep(20);
            idle(20);
        }
    }

    /** The activity that one started, created and resumed as the system would; null if none. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity takes the intent off the recorded queue, so each start is
        // followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // setup() takes the new activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    @Override
    public void close() {
        // Services go first, while the LAN and server they talk to are still up.
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        // The next test's application installs LeakCanary again, as a new process would.
        LeakCanaryInternals.installedRefWatcher = null;
        // The cloud link's reconnect loop ends with this process's test, before its server goes:
        // a later test's fresh settings would point it at the default address.
        try {
            // The static field is read by reflection and is null when no cloud link was made. The
            // group's shutdown uses no quiet period and a one-second timeout, and
            // syncUninterruptibly waits for it to end.
            Field bootstrap = TcpClient.class.getDeclaredField("bootstrap");
            bootstrap.setAccessible(true);
            if (bootstrap.get(null) != null) {
                ((Bootstrap) bootstrap.get(null)).config().group().shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test rather than leaving the loop running into
            // the next test.
            throw new AssertionError(e);
        }
        lan.stop();
        ApiServer.stop();
    }
}
