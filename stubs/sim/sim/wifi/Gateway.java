// Stand-in for the Wi-Fi gateway PC106 and the BLE switch nodes bound to it: node list, binding, and node commands relayed by ControlBle.
package sim.wifi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers the Wi-Fi commands of {@link WifiDevice} and the gateway's own: SearchSonBle (bound
 * nodes), PhoneScanSonBle, AddSonBle, DelSonBle, and ControlBle, whose hex is
 * [node MAC 6][service UUID 2][FF F1][length][payload]; the bound node's answers come back as
 * "Rsp%SonBleRsp%<GW>%<NODE>%<hex>%End", after the ControlBle acknowledgement.
 */
public class Gateway extends WifiDevice {
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private final Map<String, Node> inRange = new LinkedHashMap<>();

    public Gateway(String mac, String name, String firmware) {
        super(mac, "PC106", name, firmware);
    }

    /** Binds a node to this gateway (as AddSonBle does) and returns it. */
    public synchronized Node addNode(Node node) {
        nodes.put(node.mac, node);
        return node;
    }

    /** Puts an unbound node within the gateway's BLE reach: AddSonBle with its MAC binds it. */
    public synchronized void inRange(Node node) {
        inRange.put(node.mac, node);
    }

    public synchronized Node node(String mac) {
        return nodes.get(mac);
    }

    public synchronized List<Node> nodes() {
        return new ArrayList<>(nodes.values());
    }

    @Override
    protected void answer(String cmd, String[] p, List<String> out) {
        switch (cmd) {
            case "SearchSonBle":
                List<String> f = new ArrayList<>();
                f.add(String.valueOf(nodes.size()));
                for (Node n : nodes.values()) {
                    f.add(n.hardware);
                    f.add(n.firmware);
                    f.add(n.name);
                    f.add(n.mac);
                    f.add(n.online ? "1" : "0");
                }
                out.add(rsp(cmd, f.toArray(new String[0])));
                break;
            case "PhoneScanSonBle":
                out.add(rsp(cmd));
                break;
            case "AddSonBle":
                // only a node in reach (or bound already) answers; the app reads no refusal
                String mac = p[3].toUpperCase();
                Node found = inRange.remove(mac);
                if (found != null) {
                    addNode(found);
                }
                if (nodes.containsKey(mac)) {
                    out.add(rsp(cmd, mac));
                }
                break;
            case "DelSonBle":
                nodes.remove(p[3].toUpperCase());
                out.add(rsp(cmd, p[3].toUpperCase()));
                break;
            case "ControlBle":
                out.add(rsp(cmd));
                byte[] b = hex(p[3]);
                Node n = nodes.get(hex(b, 0, 6));
                if (n != null && n.online && hex(b, 6, 2).equals(n.service()) && hex(b, 8, 2).equals("FFF1")
                        && b.length == 11 + (b[10] & 0xff)) {
                    for (byte[] r : n.write(Arrays.copyOfRange(b, 11, b.length))) {
                        out.add(rsp("SonBleRsp", n.mac, hex(r, 0, r.length)));
                    }
                }
                break;
            default:
                super.answer(cmd, p, out);
        }
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static String hex(byte[] b, int from, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < from + len; i++) {
            sb.append(String.format("%02X", b[i] & 0xff));
        }
        return sb.toString();
    }

    /** A BLE switch node: up to 3 switches, each with its timers. */
    public static class Node {
        public final String mac;
        public final String hardware;
        public final String firmware;
        public final String name;
        public volatile boolean online = true;
        private final boolean[] switches;
        /** switch << 8 | index → "20 sw idx oh om ch cm mask mode" */
        private final TreeMap<Integer, byte[]> timers = new TreeMap<>();

        /** mac: 12 hex digits; firmware must not be empty (the app then uses the password codes). */
        public Node(String mac, String hardware, String firmware, String name, int switchCount) {
            this.mac = mac.toUpperCase();
            this.hardware = hardware;
            this.firmware = firmware;
            this.name = name;
            switches = new boolean[switchCount];
        }

        String service() {
            return "PC085_A_V1.0.0".equals(hardware) ? "FFE0" : "FFF0";
        }

        synchronized List<byte[]> write(byte[] c) {
            List<byte[]> out = new ArrayList<>();
            if (c.length == 1 && c[0] == 0x07) {
                byte[] r = new byte[2 + switches.length];
                r[0] = 0x07;
                r[1] = (byte) switches.length;
                for (int i = 0; i < switches.length; i++) {
                    r[2 + i] = (byte) (switches[i] ? 1 : 0);
                }
                out.add(r);
            } else if (c.length == 3 && c[0] == 0x01 && c[1] >= 0 && c[1] <= switches.length) {
                for (int i = 0; i < switches.length; i++) {
                    if (c[1] == 0 || c[1] == i + 1) {
                        switches[i] = c[2] == 1;
                    }
                }
                out.add(c.clone());
            } else if (c.length == 2 && c[0] == 0x20) {
                for (byte[] t : timers.subMap((c[1] & 0xff) << 8, ((c[1] & 0xff) + 1) << 8).values()) {
                    out.add(t.clone());
                }
                out.add(new byte[]{0x20, (byte) 0xFF, 0, 0, 0, 0, 0, 0, 0});
            } else if (c.length == 9 && c[0] == 0x22) {
                byte[] t = c.clone();
                t[0] = 0x20;
                timers.put((c[1] & 0xff) << 8 | (c[2] & 0xff), t);
                out.add(new byte[]{0x22, c[1], c[2]});
            } else if (c.length == 3 && c[0] == 0x23) {
                timers.remove((c[1] & 0xff) << 8 | (c[2] & 0xff));
                out.add(c.clone());
            }
            return out;
        }

        public synchronized boolean isOn(int switchId) {
            return switches[switchId - 1];
        }

        /** "switch:index" → "oh:om-ch:cm mask mode", for a test to check. */
        public synchronized Map<String, String> timers() {
            Map<String, String> m = new TreeMap<>();
            for (byte[] t : timers.values()) {
                m.put(t[1] + ":" + t[2], t[3] + ":" + t[4] + "-" + t[5] + ":" + t[6] + " " + t[7] + " " + t[8]);
            }
            return m;
        }
    }
}
