// Stand-in for the phone's Wi-Fi LAN with the simulated devices on it (UDP 10003), the device end of smart-config, and the cloud's TCP link.
package sim.wifi;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A LAN on loopback addresses "127.x.y.*": the phone is 127.x.y.1, its discovery goes to
 * 127.x.y.255:10003 (bound here), and each device answers from its own 127.x.y.(10+n):10003.
 * Loopback only; every thread is a daemon and {@link #stop()} closes every socket.
 */
public class WifiNetwork {
    public static final int PORT = 10003;
    public final String prefix;
    /** Each command a device answered, as "lan <text>" or "cloud <text>"; and "login <app id>". */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final List<WifiDevice> devices = new CopyOnWriteArrayList<>();
    private final List<WifiDevice> waiting = new CopyOnWriteArrayList<>();
    private final DatagramSocket broadcast;
    private DatagramSocket config;
    private Cloud cloud;
    private String ssid;
    private String password;

    private WifiNetwork(String prefix) throws IOException {
        this.prefix = prefix;
        // The discovery address ".255" is bound here as an ordinary socket, so the phone's
        // datagrams reach it as plain loopback unicast on that one address, unlike a real LAN,
        // where a subnet broadcast reaches every device directly.
        broadcast = bind(prefix + ".255", PORT);
        serve(broadcast, null);
    }

    /** A LAN on a free "127.x.y" of its own, so that runs side by side don't meet. */
    public static WifiNetwork start() throws IOException {
        Random random = new Random();
        for (int i = 0; ; i++) {
            try {
                return start("127." + (2 + random.nextInt(250)) + "." + (1 + random.nextInt(254)));
            } catch (IOException e) {
                if (i == 20) {
                    throw e;
                }
            }
        }
    }

    /** A LAN on "127.x.y" (the prefix). */
    public static WifiNetwork start(String prefix) throws IOException {
        return new WifiNetwork(prefix);
    }

    /** The phone's address on this LAN, for the shadowed Wi-Fi connection. */
    public String phoneIp() {
        return prefix + ".1";
    }

    /** Puts a device on the network (online, on the LAN) and returns it. */
    public synchronized <T extends WifiDevice> T add(T device) throws IOException {
        device.ip = prefix + "." + (10 + devices.size());
        device.socket = bind(device.ip, PORT);
        device.online = true;
        devices.add(device);
        serve(device.socket, device);
        return device;
    }

    public WifiDevice device(String mac) {
        for (WifiDevice d : devices) {
            if (d.mac.equalsIgnoreCase(mac)) {
                return d;
            }
        }
        return null;
    }

    /** The Wi-Fi network's name and password; a device joins by smart-config only with these (null: any). */
    public void setAccessPoint(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    /**
     * Powers up a device waiting for smart-config and returns the UDP port of the smart-config
     * listener on 127.0.0.1 (the app's "esptouch_port"). A request "ssid\nbssid\npassword" makes
     * the first waiting device join, when the credentials fit, and answer its MAC.
     */
    public synchronized int awaitConfig(WifiDevice device) throws IOException {
        waiting.add(device);
        if (config == null) {
            config = bind("127.0.0.1", 0);
            thread(() -> {
                byte[] buf = new byte[512];
                while (!config.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    config.receive(packet);
                    // The smart-config request is read as one UTF-8 datagram in plain text whose
                    // three lines are taken as SSID, BSSID and password; real ESPTouch instead
                    // carries the credentials encoded in the lengths of many broadcast or
                    // multicast packets.
                    String[] req = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8).split("\n", -1);
                    if (req.length != 3 || waiting.isEmpty()
                            || ssid != null && !(ssid.equals(req[0]) && password.equals(req[2]))) {
                        continue;
                    }
                    WifiDevice d = waiting.remove(0);
                    d.join(req[0], req[2]);
                    add(d);
                    send(config, d.mac, packet.getSocketAddress());
                }
            });
        }
        return config.getLocalPort();
    }

    /** Starts the cloud's TCP end on host:6978 (the app's "server_host"). */
    public synchronized void startCloud(String host) throws IOException {
        cloud = new Cloud(this, host);
    }

    /** Closes every socket; the threads end with them. */
    public synchronized void stop() {
        broadcast.close();
        for (WifiDevice d : devices) {
            d.socket.close();
        }
        if (config != null) {
            config.close();
        }
        if (cloud != null) {
            cloud.close();
        }
    }

    /** Answers what arrives at one socket: the discovery socket for all devices, a device's for it. */
    private void serve(DatagramSocket socket, WifiDevice only) {
        thread(() -> {
            byte[] buf = new byte[1024];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                String text = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8);
                for (WifiDevice d : only == null ? devices : Collections.singletonList(only)) {
                    List<String> replies = d.lan() ? d.handle(text) : Collections.emptyList();
                    for (String reply : replies) {
                        send(d.socket, reply, packet.getSocketAddress());
                    }
                    if (!replies.isEmpty()) {
                        log.add("lan " + text);
                    }
                }
            }
        });
    }

    private static void send(DatagramSocket socket, String text, SocketAddress to) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(b, b.length, to));
    }

    private static DatagramSocket bind(String host, int port) throws IOException {
        DatagramSocket s = new DatagramSocket(null);
        s.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        return s;
    }

    interface Loop {
        void run() throws IOException;
    }

    /** A daemon thread that runs until its socket closes. */
    static void thread(Loop loop) {
        Thread t = new Thread(() -> {
            try {
                loop.run();
            } catch (IOException e) {
                // socket closed by stop()
            }
        }, "sim.wifi");
        t.setDaemon(true);
        t.start();
    }
}
