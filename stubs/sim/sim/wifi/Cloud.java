// Stand-in for the cloud server's TCP end (port 6978): login, heartbeat, and data frames relayed to the simulated devices.
package sim.wifi;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Frames: 7A 7A | length (whole frame, 2 bytes) | command | payload | sequence (2) | CRC-16/MODBUS
 * over length..sequence (2) | 7B 7B. The app sends 01 login (app id + zeros), 02 heartbeat, and 03
 * data: device MAC (6), app id (6), the device's text. Login and heartbeat are answered with a
 * frame of the same command; data goes to the device, and each answer comes back as 03 with
 * payload MAC + text. For a device that is not online the answer is 03 with MAC, status 00 and the
 * request frame (without its 7B 7B), which the app takes as "unreachable".
 */
class Cloud {
    static final int PORT = 6978;
    private final WifiNetwork net;
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final Random random = new Random();

    Cloud(WifiNetwork net, String host) throws IOException {
        this.net = net;
        server = new ServerSocket(PORT, 50, InetAddress.getByName(host));
        WifiNetwork.thread(() -> {
            while (!server.isClosed()) {
                Socket s = server.accept();
                clients.add(s);
                WifiNetwork.thread(() -> serve(s));
            }
        });
    }

    private void serve(Socket s) throws IOException {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            int last = 0;
            while (true) {
                int b = in.readUnsignedByte();
                if (last != 0x7A || b != 0x7A) {
                    last = b;
                    continue;
                }
                last = 0;
                int len = in.readUnsignedShort();
                if (len < 11) {
                    continue;
                }
                byte[] f = new byte[len];
                f[0] = f[1] = 0x7A;
                f[2] = (byte) (len >> 8);
                f[3] = (byte) len;
                in.readFully(f, 4, len - 4);
                byte[] mac = Arrays.copyOfRange(f, 5, 11);
                if (f[4] != 3) {
                    if (f[4] == 1) {
                        net.log.add("login " + Gateway.hex(mac, 0, 6));
                    }
                    out.write(frame(f[4], f[4] == 1 ? new byte[1] : new byte[0]));
                    continue;
                }
                WifiDevice d = net.device(Gateway.hex(mac, 0, 6));
                if (len < 23 || d == null || !d.online()) {
                    out.write(frame((byte) 3, concat(mac, new byte[1], Arrays.copyOf(f, len - 2))));
                    continue;
                }
                String text = new String(f, 17, len - 23, StandardCharsets.UTF_8);
                List<String> replies = d.handle(text);
                for (String reply : replies) {
                    out.write(frame((byte) 3, concat(mac, reply.getBytes(StandardCharsets.UTF_8))));
                }
                if (!replies.isEmpty()) {
                    net.log.add("cloud " + text);
                }
            }
        }
    }

    private static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        byte[] r = new byte[n];
        n = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, r, n, p.length);
            n += p.length;
        }
        return r;
    }

    /** A frame whose sequence and CRC hold no 7B byte, so that the app's "{{" splitter keeps it whole. */
    private byte[] frame(byte cmd, byte[] payload) {
        int len = payload.length + 11;
        byte[] f = new byte[len];
        f[0] = f[1] = 0x7A;
        f[2] = (byte) (len >> 8);
        f[3] = (byte) len;
        f[4] = cmd;
        System.arraycopy(payload, 0, f, 5, payload.length);
        f[len - 2] = f[len - 1] = 0x7B;
        do {
            int seq = random.nextInt(1000);
            f[len - 6] = (byte) (seq >> 8);
            f[len - 5] = (byte) seq;
            int crc = crc16(f, 2, len - 6);
            f[len - 4] = (byte) (crc >> 8);
            f[len - 3] = (byte) crc;
        } while (f[len - 6] == 0x7B || f[len - 5] == 0x7B || f[len - 4] == 0x7B || f[len - 3] == 0x7B);
        return f;
    }

    /** CRC-16/MODBUS (as the app's native MathKit.getCrc16) over len bytes from off. */
    static int crc16(byte[] b, int off, int len) {
        int crc = 0xFFFF;
        for (int i = off; i < off + len; i++) {
            crc ^= b[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    void close() {
        try {
            server.close();
            for (Socket s : clients) {
                s.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
    }
}
