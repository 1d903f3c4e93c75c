// Stand-in for the BLE smart switch or socket (1 to 3 relays) that the app's BLE screens and
// BluetoothLeService control, simulated on Robolectric's Bluetooth shadows (Robolectric 4.18.1).
// Its protocol is the one the app's code defines (CommandBuilder and the screens' parsers):
//   advert: 02 01 06 | len FF id FF xx xx id FF [versioned: 2 bytes] count s1 s2 s3 m1 m2 m3 |
//           local name; id = F0 (switch) or E0 (socket), s = relay on, m = auto mode;
//   GATT:   service fff0, the app writes fff1 and subscribes to fff2 (CCCD 2902);
//   frames: one header byte and its payload; every notification is 20 bytes, zero-padded.
// Once the app enables notifications it sends 0x0A (15 ASCII "type_serial[_version]") and 0x0B
// (name). It speaks the legacy command set when its version is empty, the versioned one otherwise.
// Only bind, handshake, the query (= power read) and reset are taken before a bind or handshake
// on the same connection has succeeded. Reset restarts the device: the link drops, the clock and
// a running firmware update are lost, the stored state stays. It closes the link of a phone that
// it no longer has bound (after that phone's unbind, or after clear bindings).
package sim.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Adverts, connection events and notifications are posted to the main looper (idle it, or let
 * time pass with ShadowLooper.idleFor); the app's writes are handled on the writer's thread.
 */
public class SimulatedSwitch {

    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITTEN = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFIED = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int FRAME = 20, SLOTS = 10;
    private static final int ADVERT_MS = 500, CONNECT_MS = 100, CONNECT_TIMEOUT_MS = 30000;
    /** Energy meter constant, pulses per kW·h; the calibration reply counts pulses per hour. */
    private static final int PULSES_PER_KWH = 3200;

    private final String mac, version;
    private final boolean socket, versioned;
    private final int count;
    private final BluetoothDevice device;
    private final Handler air = new Handler(Looper.getMainLooper());

    private String name, password;
    private final Set<String> phones = new LinkedHashSet<>();
    private int maxPhones = 5;
    private final boolean[] on = new boolean[3], auto = new boolean[3];
    /** [switch][slot] = on hour, on minute, off hour, off minute, weekdays (bit 0 = Monday), mode. */
    private final byte[][][] schedules = new byte[3][SLOTS][];
    private boolean timing, connectedTime;
    private int power;
    private long energy;
    private byte[] firmware = new byte[0];
    private int[] clock;
    private int rssi = -60;
    private boolean inRange;

    private final List<Link> pending = new ArrayList<>();
    private volatile Link link;
    private boolean subscribed, authorized;
    private String linkPhone;
    private byte[] nameHead;
    private long otaSum;
    private int otaChunks;
    private ByteArrayOutputStream ota;

    /**
     * @param version empty for a legacy device; else the third field of its 0x0A frame (no '_', at
     *                most 9 characters)
     * @param socket  advertises E0 (a socket) instead of F0 (a multi-switch)
     */
    public SimulatedSwitch(String mac, String name, int switchCount, String password, String version,
                           boolean socket) {
        if (switchCount < 1 || switchCount > 3 || version.contains("_") || version.length() > 9) {
            throw new IllegalArgumentException("1 to 3 switches; a version without '_', at most 9 chars");
        }
        this.mac = mac.toUpperCase(Locale.US);
        this.name = name;
        this.count = switchCount;
        this.password = password;
        this.version = version;
        this.versioned = !version.isEmpty();
        this.socket = socket;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onGattConnection);
    }

    // ---- API for tests -------------------------------------------------------------------------

    /** In range it advertises (unless connected) and takes connections; leaving drops the link. */
    public SimulatedSwitch setInRange(boolean inRange) {
        synchronized (this) {
            this.inRange = inRange;
            air.removeCallbacks(advertiser);
            if (inRange) {
                air.post(advertiser);
                for (Link l : pending) air.postDelayed(() -> establish(l), CONNECT_MS);
            }
        }
        if (!inRange) drop();
        return this;
    }

    /** Adds a phone id (12 hex digits, colons allowed) to the bound phones. */
    public synchronized SimulatedSwitch bindPhone(String phoneId) {
        phones.add(phoneId.replace(":", "").toUpperCase(Locale.US));
        return this;
    }

    public synchronized void setMaxPhones(int maxPhones) {
        this.maxPhones = maxPhones;
    }

    /** Someone presses switch sw (1-based) on the device: it toggles and tells a connected app. */
    public synchronized void press(int sw) {
        on[sw - 1] = !on[sw - 1];
        send(h(0x20, 0x01), sw, on[sw - 1] ? 1 : 0);
    }

    /** @param energy in hundredths of a kW·h */
    public synchronized void setPower(int watts, long energy) {
        this.power = watts;
        this.energy = energy;
    }

    public synchronized void setFirmware(byte[] image) {
        firmware = image.clone();
    }

    public synchronized void setRssi(int rssi) {
        this.rssi = rssi;
        if (link != null) shadowOf(link.gatt).setRssi(rssi);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public boolean isConnected() {
        return linked();
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized String getPassword() {
        return password;
    }

    public synchronized Set<String> getBoundPhones() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(phones));
    }

    public synchronized boolean isOn(int sw) {
        return on[sw - 1];
    }

    public synchronized boolean isAuto(int sw) {
        return auto[sw - 1];
    }

    /** Switch sw's schedules by slot: {slot, onH, onM, offH, offM, weekdays, mode}. */
    public synchronized List<int[]> getSchedules(int sw) {
        List<int[]> list = new ArrayList<>();
        for (int slot = 0; slot < SLOTS; slot++) {
            byte[] s = schedules[sw - 1][slot];
            if (s != null) list.add(new int[]{slot, s[0], s[1], s[2], s[3], s[4], s[5]});
        }
        return list;
    }

    public synchronized boolean isTimingOn() {
        return timing;
    }

    public synchronized boolean isConnectedTimeOn() {
        return connectedTime;
    }

    public synchronized int getPower() {
        return power;
    }

    public synchronized long getEnergy() {
        return energy;
    }

    public synchronized byte[] getFirmware() {
        return firmware.clone();
    }

    /** {weekday (Monday 1 .. Sunday 7), hour, minute} of the last time sync; null before one. */
    public synchronized int[] getClock() {
        return clock == null ? null : clock.clone();
    }

    // ---- radio ---------------------------------------------------------------------------------

    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            advertise();
            air.postDelayed(this, ADVERT_MS);
        }
    };

    /** One advert to every running LE scan (BluetoothAdapter.startLeScan, as BleScanner uses). */
    private void advertise() {
        if (linked()) return;
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        byte[] record = scanRecord();
        List<BluetoothAdapter.LeScanCallback> scans = null;
        while (scans == null) {
            try {
                // Only callbacks registered with BluetoothAdapter.startLeScan are reached, so a
                // scan started through BluetoothLeScanner never sees this device's adverts.
                scans = new ArrayList<>(adapter.getLeScanCallbacks());
            } catch (ConcurrentModificationException e) {
                // the shadow's set is a HashSet; the service starts scans on its own thread
            }
        }
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            if (adapter.getLeScanCallbacks().contains(scan)) scan.onLeScan(device, rssi, record.clone());
        }
    }

    /** Advertising data and scan response as the legacy scan hands them on: 62 bytes. */
    private synchronized byte[] scanRecord() {
        byte[] r = new byte[62];
        int id = socket ? 0xE0 : 0xF0, i = 0;
        r[i++] = 2;
        r[i++] = 1;
        r[i++] = 6;
        int len = i++;
        int hi = Integer.parseInt(mac.substring(12, 14), 16), lo = Integer.parseInt(mac.substring(15), 16);
        for (int b : new int[]{0xFF, id, 0xFF, hi, lo, id, 0xFF}) r[i++] = (byte) b;
        if (versioned) {
            long sum = sum(firmware);
            r[i++] = (byte) (sum >> 8);
            r[i++] = (byte) sum;
        }
        r[i++] = (byte) count;
        for (boolean[] flags : new boolean[][]{on, auto}) {
            for (boolean f : flags) r[i++] = (byte) (f ? 1 : 0);
        }
        r[len] = (byte) (i - len - 1);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        int length = Math.min(n.length, 29);
        r[i++] = (byte) (length + 1);
        r[i++] = 0x09;
        System.arraycopy(n, 0, r, i, length);
        return r;
    }

    /** device.connectGatt: fff0 to discover, and a tap on the callback to see the app's writes. */
    private synchronized void onGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITTEN, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notified = new BluetoothGattCharacteristic(NOTIFIED,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notified.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notified);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notified);
        shadow.setRssi(rssi);
        Link l = new Link(gatt, shadow.getGattCallback(), notified);
        shadow.setGattCallback(l);
        pending.add(l);
        // Android gives up a direct connection after about 30 s (status 133).
        air.postDelayed(() -> establish(l), inRange ? CONNECT_MS : CONNECT_TIMEOUT_MS);
    }

    private void establish(Link l) {
        synchronized (this) {
            if (!pending.remove(l) || shadowOf(l.gatt).isClosed()) return;
            if (inRange) {
                link = l;
                subscribed = authorized = false;
                linkPhone = null;
                nameHead = null;
                ota = null;
            }
        }
        if (link == l) shadowOf(l.gatt).notifyConnection(mac);
        else l.app.onConnectionStateChange(l.gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
    }

    private boolean linked() {
        return linked(link);
    }

    private static boolean linked(Link l) {
        return l != null && shadowOf(l.gatt).isConnected() && !shadowOf(l.gatt).isClosed();
    }

    /** The device ends the connection (out of range, restart). */
    private void drop() {
        Link l = link;
        if (linked(l)) shadowOf(l.gatt).notifyDisconnection(mac);
    }

    /** A notification on fff2, if the app is connected and subscribed. */
    private void send(byte[] frame) {
        final Link l = link;
        final byte[] value = Arrays.copyOf(frame, Math.max(FRAME, frame.length));
        air.post(() -> {
            if (l != null && l == link && subscribed && linked()) {
                l.notified.setValue(value);
                l.app.onCharacteristicChanged(l.gatt, l.notified, value.clone());
            }
        });
    }

    private void send(int... bytes) {
        byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) frame[i] = (byte) bytes[i];
        send(frame);
    }

    /** The app's own callback, with the device listening in on what the shadow reports. */
    private class Link extends BluetoothGattCallback {
        /**
         * Only the callbacks overridden below reach the app; any other event the shadow delivers
         * to this callback, such as a characteristic read, a descriptor read or a notification,
         * ends in BluetoothGattCallback's empty default.
         */
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notified;

        Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notified) {
            this.gatt = gatt;
            this.app = app;
            this.notified = notified;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (SimulatedSwitch.this) {
                    if (link == this) link = null;
                }
            }
            app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (link == this && CCCD.equals(d.getUuid())) subscribe(d.getValue());
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (link == this && WRITTEN.equals(c.getUuid())) received(c.getValue());
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }

    // ---- protocol ------------------------------------------------------------------------------

    /** The header byte of this device's variant. */
    private int h(int legacy, int withVersion) {
        return versioned ? withVersion : legacy;
    }

    private synchronized void subscribe(byte[] cccd) {
        boolean was = subscribed;
        subscribed = cccd != null && cccd.length > 0 && (cccd[0] & 1) == 1;
        if (!subscribed || was) return;
        String hex = mac.replace(":", "");
        String tail = versioned ? "_" + version : "";
        String type = (socket ? "SK" : "SW") + count + "_";
        String id = type + hex.substring(12 - (15 - type.length() - tail.length())) + tail;
        byte[] serial = new byte[16];
        serial[0] = 0x0A;
        System.arraycopy(id.getBytes(StandardCharsets.US_ASCII), 0, serial, 1, 15);
        send(serial);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[2 + Math.min(n.length, FRAME - 2)];
        frame[0] = 0x0B;
        frame[1] = (byte) (frame.length - 2);
        System.arraycopy(n, 0, frame, 2, frame.length - 2);
        send(frame);
    }

    private synchronized void received(byte[] c) {
        if (c == null || c.length == 0) return;
        int op = c[0] & 0xFF;
        try {
            if (op == h(0x32, 0x2A)) {
                bind(c);
            } else if (op == h(0x40, 0x2B) && c.length == 7) {
                handshake(hex(c, 1, 6));
            } else if (op == 0x51 || op == h(0x51, 0x29)) {
                sendPower();
            } else if (op == h(0x1F, 0x00) && c.length == 1) {
                clock = null;
                ota = null;
                air.post(this::drop);
            } else if (authorized) {
                command(op, c);
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            // a frame too short for its command: ignored
        }
    }

    private void bind(byte[] c) {
        String pass = new String(c, 1, c.length - 7, StandardCharsets.UTF_8);
        String phone = hex(c, c.length - 6, 6);
        int result = 1;
        if (!pass.equals(password)) {
            result = 2;
        } else if (!phones.contains(phone) && phones.size() >= maxPhones) {
            result = 3;
        } else {
            phones.add(phone);
            authorized = true;
            linkPhone = phone;
        }
        if (versioned) send(0x2A, result);
        else send(0x32 + result);
    }

    private void handshake(String phone) {
        authorized = phones.contains(phone);
        linkPhone = authorized ? phone : null;
        byte[] f = new byte[9];
        int i = 0;
        if (versioned) {
            f[i++] = 0x2B;
            f[i++] = (byte) (authorized ? 1 : 2);
        } else {
            f[i++] = (byte) (authorized ? 0x41 : 0x42);
        }
        if (authorized) {
            f[i++] = (byte) count;
            for (boolean[] flags : new boolean[][]{on, auto}) {
                for (boolean b : flags) f[i++] = (byte) (b ? 1 : 0);
            }
        }
        send(f);
    }

    private void command(int op, byte[] c) {
        int a = c.length > 1 ? c[1] & 0xFF : -1;
        if (op == h(0x18, 0x03)) {
            int at = versioned ? 4 : 1;
            clock = new int[]{c[at], c[at + 1], c[at + 2]};
        } else if (versioned ? op == 0x01 : op == 0x10 || op == 0x11) {
            boolean state = versioned ? c[2] == 1 : op == 0x10;
            if (set(on, a, state)) send(h(0x20, 0x01), a, state ? 1 : 0);
        } else if (versioned ? op == 0x02 : op == 0x16 || op == 0x17) {
            boolean state = versioned ? c[2] == 1 : op == 0x16;
            if (set(auto, a, state)) send(h(0x23, 0x02), a, state ? 1 : 0);
        } else if (op == h(0x19, 0x20)) {
            for (int slot = 0; a >= 1 && a <= count && slot < SLOTS; slot++) {
                byte[] s = schedules[a - 1][slot];
                if (s != null) send(h(0x21, 0x20), a, slot, s[0], s[1], s[2], s[3], s[4], s[5]);
            }
            if (versioned) send(0x20, 0xFF);
            else send(0x22);
        } else if (op == h(0x14, 0x22) && c.length == 9 || op == h(0x15, 0x23)) {
            int slot = c[2];
            byte[] entry = op == h(0x14, 0x22) ? Arrays.copyOfRange(c, 3, 9) : null;
            for (int sw = 1; slot >= 0 && slot < SLOTS && sw <= count; sw++) {
                if (a == 0 || a == sw) schedules[sw - 1][slot] = entry;
            }
        } else if (op == h(0x1A, 0x04)) {
            nameHead = Arrays.copyOfRange(c, 2, 2 + a);
        } else if (op == 0x1B && nameHead != null) {
            // the second packet of a long name starts with 0x1B in both variants, as CommandBuilder sends it
            byte[] n = Arrays.copyOf(nameHead, nameHead.length + a);
            System.arraycopy(c, 2, n, nameHead.length, a);
            nameHead = null;
            rename(n);
        } else if (op == h(0x1B, 0x05)) {
            rename(Arrays.copyOfRange(c, 2, 2 + a));
        } else if (versioned ? op == 0x06 && a == 3 : op == 0x0F) {
            send(h(0x0F, 0x06), timing ? 1 : 0, connectedTime ? 1 : 0);
        } else if (op == h(0x1D, 0x25)) {
            timing = a == 1;
            send(op, timing ? 1 : 0);
        } else if (op == h(0x1E, 0x06)) {
            connectedTime = a == 1;
            if (versioned) send(0x06, timing ? 1 : 0, connectedTime ? 1 : 0);
            else send(0x1E, connectedTime ? 1 : 0);
        } else if (op == h(0x4A, 0x2C)) {
            String phone = hex(c, 1, 6);
            boolean was = phones.remove(phone);
            send(h(0x4B, 0x2C), was ? 1 : 0);
            if (phone.equals(linkPhone)) unbound();
        } else if (op == h(0x4C, 0x2D)) {
            phones.clear();
            send(h(0x4D, 0x2D), 1);
            unbound();
        } else if (op == h(0x46, 0x0C)) {
            boolean ok = a == 6 && c.length == 8;
            if (ok) password = new String(c, 2, 6, StandardCharsets.US_ASCII);
            send(h(0x47, 0x0C), ok ? 1 : 0);
        } else if (op == h(0x60, 0x40)) {
            long offered = ((c[1] & 0xFFL) << 24) | ((c[2] & 0xFF) << 16) | ((c[3] & 0xFF) << 8) | (c[4] & 0xFF);
            boolean newer = offered != sum(firmware);
            ota = newer ? new ByteArrayOutputStream() : null;
            otaSum = offered;
            otaChunks = 0;
            send(op, newer ? 1 : 0);
        } else if (op == h(0x61, 0x41) && ota != null) {
            int index = (a << 8) | (c[2] & 0xFF), n = c[3];
            if (index == otaChunks && n >= 1 && n <= 16 && c.length >= 4 + n) {
                ota.write(c, 4, n);
                otaChunks++;
            }
            if (index < otaChunks) send(op, c[1], c[2]);
        } else if (op == h(0x62, 0x42)) {
            boolean ok = ota != null && otaChunks > 0 && sum(ota.toByteArray()) == otaSum;
            if (ok) firmware = ota.toByteArray();
            ota = null;
            send(op, ok ? 1 : 0);
        } else if (op == 0x52) {
            energy = 0;
            sendPower();
        } else if (op == 0x50) {
            // calibration: the load now on the socket draws the given standard power
            power = (a << 8) | (c[2] & 0xFF);
            long pulses = (long) power * PULSES_PER_KWH / 1000;
            send(0x50, power >> 8, power, 3600 >> 8, 3600 & 0xFF,
                    (int) (pulses >> 24), (int) (pulses >> 16), (int) (pulses >> 8), (int) pulses);
        }
    }

    /** The linked phone is no longer bound: after the reply, the device closes its link. */
    private void unbound() {
        authorized = false;
        air.post(this::drop);
    }

    /** Index 0 is every switch, else 1..count. */
    private boolean set(boolean[] flags, int index, boolean value) {
        if (index < 0 || index > count) return false;
        for (int sw = 1; sw <= count; sw++) {
            if (index == 0 || index == sw) flags[sw - 1] = value;
        }
        return true;
    }

    private void rename(byte[] n) {
        name = new String(n, StandardCharsets.UTF_8);
        shadowOf(device).setName(name);
    }

    private void sendPower() {
        send(0x51, power >> 8, power, (int) (energy >> 24), (int) (energy >> 16), (int) (energy >> 8), (int) energy);
    }

    private static long sum(byte[] data) {
        long sum = 0;
        for (byte b : data) sum += b & 0xFF;
        return sum & 0xFFFFFFFFL;
    }

    private static String hex(byte[] data, int from, int n) {
        if (from < 1 || from + n > data.length) throw new IllegalArgumentException("short frame");
        StringBuilder s = new StringBuilder();
        for (int i = from; i < from + n; i++) s.append(String.format(Locale.US, "%02X", data[i] & 0xFF));
        return s.toString();
    }
}
