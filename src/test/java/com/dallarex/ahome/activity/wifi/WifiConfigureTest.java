/*
 * Smart-config is checked: the LAN's access point is HomeNet with password secret, the plug waits
 * for configuration on a port stored under "esptouch_port", and the shadow Wi-Fi connection
 * reports SSID HomeNet. After a connectivity broadcast the screen shows the SSID. An empty
 * password gives the input toast, a wrong one gives the error toast and leaves the plug unset, and
 * the right one gives the success toast, finishes the screen and brings the plug online with the
 * password.
 */
package com.dallarex.ahome.activity.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallarex.ahome.Host;
import com.dallarex.ahome.R;
import com.dallarex.ahome.util.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import sim.wifi.WifiDevice;

/** Smart-config sends the network name and password to the device waiting for them. */
public class WifiConfigureTest extends WifiJobs {

    @Test
    public void smartConfig() throws Exception {
        host.lan.setAccessPoint("HomeNet", "secret");
        WifiDevice plug = new WifiDevice("F0B1C2D3E4F5", "PC086_B", "Plug", "1.0.0");
        // The port is stored before the activity is built.
        PrefsUtils.putValue(app, "esptouch_port", host.lan.awaitConfig(plug));
        WifiManager wifi = app.getSystemService(WifiManager.class);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifi).setConnectionInfo(info);

        Activity activity = Robolectric.buildActivity(WifiConfigureActivity.class).setup().get();
        // Sent after setup(); the label then reads the name prefix followed by HomeNet.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle(10);
        TextView name = activity.findViewById(R.id.txt_wifi_name);
        assertEquals(app.getString(R.string.configure_label_wifi_name) + "HomeNet", name.getText().toString());
        EditText password = activity.findViewById(R.id.edit_wifi_pass);
        View configure = activity.findViewById(R.id.btn_configure);
        configure.performClick();
        assertEquals(app.getString(R.string.configure_input_pass), ShadowToast.getTextOfLatestToast());
        password.setText("wrong");
        configure.performClick();
        await(() -> app.getString(R.string.configure_error).equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password leaves the plug unset: its ssid stays null.
        assertNull(plug.ssid());
        password.setText("secret");
        configure.performClick();
        await(() -> app.getString(R.string.configure_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
        assertEquals("secret", plug.password());
        assertTrue(plug.online());
    }
}
