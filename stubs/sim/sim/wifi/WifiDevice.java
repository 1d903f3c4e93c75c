// Stand-in for a Wi-Fi switch (PC086_A with a power meter, PC086_B, PC088): its state and its answers to the app's "Cmd%…%End" texts.
package sim.wifi;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One device. Every command carries the device's MAC in field 2 (discovery has none); the answer
 * is "Rsp%<command>%<MAC>%…%End", computed from the state kept here. Reached over the LAN while
 * {@link #setLan} is on, and over the cloud link while it is online (after smart-config, or at once
 * when added with {@link WifiNetwork#add}).
 */
public class WifiDevice {
    public final String mac;
    public final String hardware;
    volatile String ip;
    volatile DatagramSocket socket;
    volatile boolean online;
    private volatile boolean lan = true;
    private boolean on;
    private String name;
    private String firmware;
    private String update;
    private String ssid;
    private String password;
    private int[] clock;
    private int load;
    private double energyWh;
    private long meterTime = System.nanoTime();
    /** index 0-9 → "weekdays Mon..Sun%mode%open h%open m%close h%close m" */
    private final TreeMap<Integer, String> timers = new TreeMap<>();

    /** mac: 12 hex digits; firmware null: the device reports none (needs an update first). */
    public WifiDevice(String mac, String hardware, String name, String firmware) {
        this.mac = mac.toUpperCase();
        this.hardware = hardware;
        this.name = name;
        this.firmware = firmware;
    }

    /** The texts this device answers to one command, empty if it doesn't answer. */
    synchronized List<String> handle(String text) {
        List<String> out = new ArrayList<>();
        String[] p = text.split("%", -1);
        if (p.length < 3 || !"Cmd".equals(p[0]) || !"End".equals(p[p.length - 1])) {
            return out;
        }
        if (p.length == 3) {
            if ("Search".equals(p[1])) {
                out.add(searchReply());
            }
        } else if (mac.equals(p[2])) {
            try {
                answer(p[1], p, out);
            } catch (RuntimeException e) {
                // a malformed argument: no answer, as from a device that drops it
            }
        }
        return out;
    }

    protected void answer(String cmd, String[] p, List<String> out) {
        switch (cmd) {
            case "Search":
                out.add(searchReply());
                break;
            case "Open":
            case "Close":
                meter();
                on = "Open".equals(cmd);
                out.add(rsp(cmd));
                break;
            case "GetTimer":
                out.add(rsp(cmd, timerList()));
                break;
            case "CfgTimer":
                int index = Integer.parseInt(p[3]);
                if (index < 0 || index > 9 || !p[4].matches("[01]{7}") || !p[5].matches("[123]")) {
                    return;
                }
                timers.put(index, p[4] + "%" + p[5] + "%" + Integer.parseInt(p[6]) + "%" + Integer.parseInt(p[7])
                        + "%" + Integer.parseInt(p[8]) + "%" + Integer.parseInt(p[9]));
                out.add(rsp(cmd));
                break;
            case "DelTimer":
                timers.remove(Integer.parseInt(p[3]));
                out.add(rsp(cmd, timerList()));
                break;
            case "Power":
                if (hasMeter()) {
                    meter();
                    out.add(rsp(cmd, String.valueOf((long) (energyWh / 10)), String.valueOf(on ? load : 0)));
                }
                break;
            case "ClearPowerValue":
                if (hasMeter()) {
                    meter();
                    energyWh = 0;
                    out.add(rsp(cmd));
                }
                break;
            case "Rename":
                name = p[3];
                out.add(rsp(cmd));
                break;
            case "OTA":
                boolean updated = update != null && !update.equals(firmware);
                if (updated) {
                    firmware = update;
                }
                out.add(rsp(cmd, updated ? "1" : "0"));
                break;
            case "SetupRTC":
                clock = new int[]{Integer.parseInt(p[3]), Integer.parseInt(p[4]), Integer.parseInt(p[5])};
                out.add(rsp(cmd));
                break;
            default:
                break;
        }
    }

    private String searchReply() {
        return firmware == null ? rsp("Search", on ? "1" : "0", name)
                : rsp("Search", on ? "1" : "0", name, hardware, firmware);
    }

    private String timerList() {
        StringBuilder sb = new StringBuilder().append(timers.size());
        for (Map.Entry<Integer, String> e : timers.entrySet()) {
            sb.append('%').append(e.getKey()).append('%').append(e.getValue());
        }
        return sb.toString();
    }

    /** "Rsp%cmd%MAC%fields…%End" */
    protected String rsp(String cmd, String... fields) {
        StringBuilder sb = new StringBuilder("Rsp%").append(cmd).append('%').append(mac);
        for (String f : fields) {
            sb.append('%').append(f);
        }
        return sb.append("%End").toString();
    }

    private boolean hasMeter() {
        return "PC086_A".equals(hardware);
    }

    /** Adds the energy used since the last reading at the present load. */
    private void meter() {
        long now = System.nanoTime();
        if (on) {
            energyWh += load * ((now - meterTime) / 3.6e12);
        }
        meterTime = now;
    }

    /** Off: the device ignores the LAN (UDP) and is reached only through the cloud link. */
    public void setLan(boolean lan) {
        this.lan = lan;
    }

    public boolean lan() {
        return lan && online;
    }

    /** Off: the device is unplugged, answering neither on the LAN nor through the cloud. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean online() {
        return online;
    }

    public String ip() {
        return ip;
    }

    public synchronized boolean isOn() {
        return on;
    }

    public synchronized void setOn(boolean on) {
        meter();
        this.on = on;
    }

    public synchronized String name() {
        return name;
    }

    public synchronized String firmware() {
        return firmware;
    }

    /** The firmware that OTA installs; null or the present one: OTA answers 0. */
    public synchronized void setUpdate(String firmware) {
        update = firmware;
    }

    public synchronized Map<Integer, String> timers() {
        return new TreeMap<>(timers);
    }

    /** Watts drawn while switched on. */
    public synchronized void setLoad(int watts) {
        meter();
        load = watts;
    }

    /** Energy in hundredths of kWh, as the Power answer reports it. */
    public synchronized long energy() {
        meter();
        return (long) (energyWh / 10);
    }

    public synchronized void setEnergy(long hundredthsKwh) {
        meter();
        energyWh = hundredthsKwh * 10.0;
    }

    /** Weekday (1 = Monday), hour, minute from the last SetupRTC; null before one. */
    public synchronized int[] clock() {
        return clock;
    }

    synchronized void join(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    public synchronized String ssid() {
        return ssid;
    }

    public synchronized String password() {
        return password;
    }
}
