package com.dallarex.ahome.activity.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.dallarex.ahome.Host;
import com.dallarex.ahome.R;
import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.wifi.WifiBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import sim.wifi.WifiDevice;
import sim.wifi.WifiNetwork;

/** The Wi-Fi switch turns on and off over the LAN, and over the cloud link when the LAN is lost. */
public class WifiControlTest extends WifiJobs {

    @Test
    public void control() throws Exception {
        WifiDevice lamp = host.lan.add(new WifiDevice("A0B1C2D3E4F5", "PC086_A", "Lamp", "1.0.0"));
        WifiBean bean = new WifiBean(null, lamp.mac, "0.0.0.0", 0, "Lamp", false, false, false);
        bean.realmGet$models().add(new SwitchModel());
        app.wifiBeans.put(lamp.mac, bean);
        Activity activity = Robolectric.buildActivity(WifiControlActivity.class,
                new Intent(app, WifiControlActivity.class).putExtra("deviceMac", lamp.mac)).setup().get();
        await(() -> lamp.ip().equals(bean.ip));
        RecyclerView list = activity.findViewById(R.id.recyclerView_light);
        for (int i = 0; i < 3; i++) {
            // Traced: i=0 opens over the LAN, i=1 closes over the LAN, i=2 opens with the LAN
            // down, matching the three log lines checked after the loop.
            boolean on = i != 1;
            lamp.setLan(i < 2);
            Thread.sleep(410);
            row(list, 0).findViewById(R.id.img_switch).performClick();
            int icon = on ? R.drawable.ic_light_on : R.drawable.ic_light_off;
            // Each round needs both the lamp's state and the row's icon to match, the icon read
            // through the resource it was created from.
            await(i < 2 ? 0 : 150, () -> lamp.isOn() == on && icon == shadowOf(
                    ((ImageView) row(list, 0).findViewById(R.id.img_switch)).getDrawable()).getCreatedFromResId());
        }
        assertTrue(host.lan.log.contains("lan Cmd%Open%A0B1C2D3E4F5%End"));
        assertTrue(host.lan.log.contains("lan Cmd%Close%A0B1C2D3E4F5%End"));
        assertTrue(host.lan.log.contains("cloud Cmd%Open%A0B1C2D3E4F5%End"));
    }

    /** The same command sent again while the first is still retried: the answer ends the retries, no error. */
    @Test
    public void aCommandSentTwiceIsAnsweredOnce() throws Exception {
        WifiDevice lamp = host.lan.add(new WifiDevice("A0B1C2D3E4F5", "PC086_A", "Lamp", "1.0.0"));
        WifiBean bean = new WifiBean(null, lamp.mac, lamp.ip(), WifiNetwork.PORT, "Lamp", false, false, false);
        bean.realmGet$models().add(new SwitchModel());
        app.wifiBeans.put(lamp.mac, bean);
        List<String> results = new ArrayList<>();
        // The callback keeps part 3 of each reply, which here is "Open", "error" or "Off_the_net".
        host.wifiService.setCallback((mac, parts) -> results.add(parts[3]));
        host.wifiService.switchDevice(bean, true);
        host.wifiService.switchDevice(bean, true);
        await(() -> results.contains("Open"));
        // The two-second pass lets any pending retries run; afterwards there is still no error and
        // isNetWork is false.
        Host.pass(2000);
        assertTrue(lamp.isOn());
        assertFalse(results.contains("error"));
        assertFalse(bean.isNetWork);
    }

    /** The cloud link stays through a repeated broadcast, closes when the network goes and opens when it comes back. */
    @Test
    public void theCloudLinkFollowsTheNetwork() throws Exception {
        List<String> results = new ArrayList<>();
        host.wifiService.setCallback((mac, parts) -> results.add(parts[3]));
        // Exactly one cloud login must happen before broadcasts start.
        await(() -> logins() == 1);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two broadcasts with the network unchanged leave one login and no callback.
        Host.pass(3000);
        assertEquals(1, logins());
        assertTrue(results.isEmpty());

        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.pass(3000);
        // A lost network reports Off_the_net once and logs no new login; the restored network
        // gives the second login.
        assertEquals(Arrays.asList("Off_the_net"), results);
        assertEquals(1, logins());
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> logins() == 2);
    }

    private long logins() {
        // Counts the "login " entries while holding the log's lock, the same object that the log
        // is read under.
        synchronized (host.lan.log) {
            return host.lan.log.stream().filter(line -> line.startsWith("login ")).count();
        }
    }
}
