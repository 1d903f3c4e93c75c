package com.dallarex.ahome.activity.wifi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.dallarex.ahome.R;
import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.wifi.WifiBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import sim.wifi.WifiDevice;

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
            boolean on = i != 1;
            lamp.setLan(i < 2);
            Thread.sleep(410);
            row(list, 0).findViewById(R.id.img_switch).performClick();
            int icon = on ? R.drawable.ic_light_on : R.drawable.ic_light_off;
            await(i < 2 ? 0 : 150, () -> lamp.isOn() == on && icon == shadowOf(
                    ((ImageView) row(list, 0).findViewById(R.id.img_switch)).getDrawable()).getCreatedFromResId());
        }
        assertTrue(host.lan.log.contains("lan Cmd%Open%A0B1C2D3E4F5%End"));
        assertTrue(host.lan.log.contains("lan Cmd%Close%A0B1C2D3E4F5%End"));
        assertTrue(host.lan.log.contains("cloud Cmd%Open%A0B1C2D3E4F5%End"));
    }
}
