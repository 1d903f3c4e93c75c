// Stand-in for Espressif's esptouch smart-config (com.espressif.iot.esptouch), which no registry
// here serves. Instead of the library's length-coded broadcasts it hands the Wi-Fi credentials to
// the simulated Wi-Fi device over plain UDP:
//   request: "<ssid>\n<bssid>\n<password>" as UTF-8, to the host and port in the app's settings
//            (PrefsUtils, "Configure": "esptouch_host", default "127.0.0.1"; "esptouch_port", an
//            int, default 7001), sent again every second, at most 10 times, until answered;
//   answer:  one datagram back to the sending port, the device's MAC (12 hex digits) as UTF-8.
// Each device that answers (by its text) counts as one success; without an answer the run fails,
// and interrupt() ends it as cancelled. The hidden-SSID flag changes nothing here.
package com.espressif.iot.esptouch;

import android.content.Context;

import com.dallarex.ahome.util.PrefsUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class EsptouchTask implements IEsptouchTask {
    private final byte[] request;
    private final String host;
    private final int port;
    private volatile boolean interrupted;
    private volatile DatagramSocket socket;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
        request = (apSsid + "\n" + apBssid + "\n" + apPassword).getBytes(StandardCharsets.UTF_8);
        host = (String) PrefsUtils.getValue(context, "esptouch_host", "127.0.0.1");
        port = (Integer) PrefsUtils.getValue(context, "esptouch_port", 7001);
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        Set<String> devices = new LinkedHashSet<>();
        try (DatagramSocket s = new DatagramSocket()) {
            socket = s;
            s.setSoTimeout(1000);
            DatagramPacket packet = new DatagramPacket(request, request.length, InetAddress.getByName(host), port);
            DatagramPacket answer = new DatagramPacket(new byte[64], 64);
            // A count of zero or less sends nothing and fails at once, whereas the esptouch
            // library reads such a count as no limit and keeps collecting devices until its
            // timeout.
            for (int i = 0; i < 10 && !interrupted && devices.size() < expectTaskResultCount; i++) {
                s.send(packet);
                try {
                    while (devices.size() < expectTaskResultCount) {
                        s.receive(answer);
                        devices.add(new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8));
                    }
                } catch (SocketTimeoutException e) {
                    // no answer within a second: send again
                }
            }
        } catch (IOException e) {
            // closed by interrupt(), or the host can't be reached: no more answers
        }
        List<IEsptouchResult> results = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            // Unlike the library's results, these carry no BSSID or address; the answering MAC
            // text is only counted.
            results.add(new Result(true, false));
        }
        if (results.isEmpty()) {
            results.add(new Result(false, interrupted));
        }
        return results;
    }

    @Override
    public void interrupt() {
        interrupted = true;
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }

    private static class Result implements IEsptouchResult {
        private final boolean suc;
        private final boolean cancelled;

        Result(boolean suc, boolean cancelled) {
            this.suc = suc;
            this.cancelled = cancelled;
        }

        @Override
        public boolean isSuc() {
            return suc;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
